/*
 * Maps one row of the OCPX report log table to a Java object, read and written through
 * MyBatis-Plus. Lombok's @Data generates getters, setters, equals, hashCode and toString, and
 * @Accessors(chain = true) makes each setter return the object, so several fields can be set in
 * one chained expression. The id is left null on insert and filled in by the database's
 * auto-increment. Device identifiers are held both raw and as MD5 values, and string constants at
 * the end give each field's snake_case column name.
 */
package com.zennerix.adscounter.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * ocpx上报记录
 *
 */
@Data
@Accessors(chain = true)
public class TblOcpxReportingLog implements Serializable {

    /**
     * Declared explicitly because the class is Serializable, so the stream identifier is fixed
     * rather than computed from the class structure.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 自增主键
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 渠道名称
     */
    private String name;

    /**
     * adid
     */
    private String adid;

    /**
     * 上报uri
     */
    private String reqUri;

    /**
     * 上报参数
     */
    private String reqBody;

    /**
     * 反馈结果
     */
    private String resBody;

    /**
     * 是否上报成功
     */
    private Integer success;

    /**
     * 上报时间
     */
    private LocalDateTime time;

    /**
     * 反馈链接
     */
    private String feedbackUrl;

    /**
     * 用户真实ip
     */
    private String ip;

    /**
     * 设备imei
     */
    private String imei;

    /**
     * 设备imei的md5值
     */
    private String imeiMd5;

    /**
     * 设备androidid
     */
    private String androidid;

    /**
     * androidid得md5值
     */
    private String androididMd5;

    /**
     * 设备oaid
     */
    private String oaid;

    /**
     * oaid的md5值
     */
    private String oaidMd5;

    /**
     * 设备idfa
     */
    private String idfa;

    /**
     * idfa的md5值
     */
    private String idfaMd5;

    /**
     * 设备品牌
     */
    private String deviceBrand;

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 操作系统
     */
    private String os;

    /**
     * These constants spell each camelCase field in snake_case, for example reqUri becomes
     * req_uri, so callers can name columns in queries without repeating literal strings.
     */
    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String ADID = "adid";

    public static final String REQ_URI = "req_uri";

    public static final String REQ_BODY = "req_body";

    public static final String RES_BODY = "res_body";

    public static final String SUCCESS = "success";

    public static final String TIME = "time";

    public static final String FEEDBACK_URL = "feedback_url";

    public static final String IP = "ip";

    public static final String IMEI = "imei";

    public static final String IMEI_MD5 = "imei_md5";

    public static final String ANDROIDID = "androidid";

    public static final String ANDROIDID_MD5 = "androidid_md5";

    public static final String OAID = "oaid";

    public static final String OAID_MD5 = "oaid_md5";

    public static final String IDFA = "idfa";

    public static final String IDFA_MD5 = "idfa_md5";

    public static final String DEVICE_BRAND = "device_brand";

    public static final String DEVICE_NAME = "device_name";

    public static final String OS = "os";
}
