/*
 * Carries an adx callback event as a Lombok data bean: a required message type, a timestamp,
 * device identifiers, client ip and user agent, and the package name.
 */
package com.zennerix.adscounter.facade.model;

import com.zennerix.warcar.validate.annotation.ValidateNotNull;
import lombok.Data;

import java.io.Serializable;

/**
 * adx投放，回调统计dto <br />
 */
@Data
public class AdxAdvertiserCountMsgDto implements Serializable {
    private static final long serialVersionUID = -537631479506482834L;
    /**
     * 消息类型
     */
    @ValidateNotNull
    private Integer mt;

    /**
     * 时间戳
     */
    private Long time;

    /**
     * These fields are optional; only mt is marked with ValidateNotNull.
     */
    private String imei;
    private String anid;
    private String oaid;
    private String idfa;
    private String ip;
    private String ua;
    private String mac;
    /**
     * package name
     */
    private String pkn;

}
