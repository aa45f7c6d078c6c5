/*
 * A MyBatis-Plus entity for one row of an RTB conversion feedback log, holding device identifiers
 * split out of a device parameter, ad, tag and creative ids, and the report request sent to the
 * RTB platform with its response. Lombok generates accessors, equals and hashCode, and chained
 * setters return this so a row can be filled in one expression. The string constants name the
 * matching table columns for use in query wrappers.
 */
package com.zennerix.adscounter.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * RTB转化反馈日志
 */
@Accessors(chain = true)
@Data
@Deprecated
public class TblRtbConversionLog implements Serializable {

    /**
     * Fixed so serialized instances stay readable after recompiling, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this by auto-increment, so it stays null before insert and MyBatis-Plus
     * writes the generated key back afterwards.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 所属RTB
     */
    private String rtb;

    /**
     * 用户ID
     */
    private String bxmid;

    /**
     * 类型
     */
    private String type;

    /**
     * uid
     */
    private String uid;

    /**
     * 日志产生时间
     */
    private LocalDateTime time;

    /**
     * 广告id
     */
    private String adid;

    /**
     * 标签id
     */
    private String tagid;

    /**
     * 创意id
     */
    private String createid;

    /**
     * ip
     */
    private String ip;

    /**
     * User-Agent
     */
    private String ua;

    /**
     * 页面来源
     */
    private String refer;

    /**
     * device参数里的数据进行拆解放到DB
     */
    private String imei;

    /**
     * Each device identifier has a raw column and a separate MD5 column, following the same
     * pattern for android id, oaid and idfa below.
     */
    private String imeiMd5;

    private String androidid;

    private String androididMd5;

    private String oaid;

    private String oaidMd5;

    private String idfa;

    private String idfaMd5;

    /**
     * RTB平台ID
     */
    private String rtbId;

    /**
     * 请求url
     */
    private String rtbRequestUri;

    /**
     * rtb上报事件类型
     */
    private String rtbEventType;

    /**
     * 上报请求body
     */
    private String rtbReqBody;

    /**
     * 上报请求响应body
     */
    private String rtbResBody;

    /**
     * 上报请求响应msg
     */
    private String rtbResMsg;

    /**
     * 记录创建时间
     */
    private LocalDateTime createTime;

    /**
     * Column names follow the camelCase-to-snake_case field mapping, e.g. imeiMd5 becomes
     * imei_md5, so renaming a field means updating its constant.
     */
    public final static String ID = "id";
    public final static String RTB = "rtb";
    public final static String BXMID = "bxmid";
    public final static String TYPE = "type";
    public final static String UID = "uid";
    public final static String TIME = "time";
    public final static String ADID = "adid";
    public final static String TAGID = "tagid";
    public final static String CREATEID = "createid";
    public final static String IP = "ip";
    public final static String UA = "ua";
    public final static String REFER = "refer";
    public final static String IMEI = "imei";
    public final static String IMEI_MD5 = "imei_md5";
    public final static String ANDROIDID = "androidid";
    public final static String ANDROIDID_MD5 = "androidid_md5";
    public final static String OAID = "oaid";
    public final static String OAID_MD5 = "oaid_md5";
    public final static String IDFA = "idfa";
    public final static String IDFA_MD5 = "idfa_md5";
    /**
     * rtbId maps to rtb_id, a separate column from rtb above.
     */
    public final static String RTB_ID = "rtb_id";
    public final static String RTB_REQUEST_URI = "rtb_request_uri";
    public final static String RTB_EVENT_TYPE = "rtb_event_type";
    public final static String RTB_REQ_BODY = "rtb_req_body";
    public final static String RTB_RES_BODY = "rtb_res_body";
    public final static String RTB_RES_MSG = "rtb_res_msg";
    public final static String CREATE_TIME = "create_time";

}
