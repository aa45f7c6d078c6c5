/*
 * Holds one incoming count message as a plain serializable bean. Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString for every field. Only mt, bidid and adid carry
 * the ValidateNotNull marker; every other field may be left null.
 */
package com.zennerix.adscounter.facade.model;

import com.zennerix.warcar.validate.annotation.ValidateNotNull;
import lombok.Data;

import java.io.Serializable;

/**
 * 盘古的消息入参
 *
 */
@Data
public class PanguTicketCountMsgDto implements Serializable {

    /**
     * Set explicitly so Java serialization keeps accepting previously serialized instances after
     * fields are added or removed; changing it breaks deserialization of existing data.
     */
    private static final long serialVersionUID = -537631479506482834L;

    /**
     * 必填
     * 消息类型
     */
    @ValidateNotNull
    private Integer mt;
    /**
     * 必填
     */
    @ValidateNotNull
    private String bidid;
    private String obidid;
    /**
     * 必填
     * 曝光的广告Id
     */
    @ValidateNotNull
    private Long adid;
    /**
     * 标签id
     */
    private String tagid;
    private String createid;
    private String ip;
    private String os;
    private String ua;
    private String mac;
    private String imei;
    private String anid;
    private String oaid;
    private String oaidMd5;
    private String idfa;
    private String win;
    /**
     * 花费
     */
    private Double price;
    /**
     * 时间
     */
    private Long time;
    private String uid;
    private String adxid;
    private String bxmid;
    private String bundle;
    private String adxappid;
    private String appct;
    private Integer adct;
    private String adlist;
    /**
     * Underscored names pass through Lombok unchanged, giving accessors such as getRta_ptce and
     * setRta_hit.
     */
    private String rta_ptce;
    private String rta_hit;
    private String rta_status;
    /**
     * 广告组标签id
     */
    private String altag;
    private String picid;
    /**
     * 计费类型
     */
    private String chgtype;

}
