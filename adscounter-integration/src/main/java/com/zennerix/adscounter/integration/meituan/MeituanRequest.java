/*
 * Mutable holder for one Meituan report; the Lombok setters return this, so fields can be set in a
 * chain before the request is passed to report.
 */
package com.zennerix.adscounter.integration.meituan;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Setter
@Getter
@ToString
@EqualsAndHashCode
@Accessors(chain = true)
public class MeituanRequest implements Serializable {

    private static final long serialVersionUID = -3006817036389326988L;
    //上报的目标地址
    private String reportUrl;

    /**
     * 美团给出的来源标识
     */
    private String source;
    /**
     * 应用类型 A.android B.ios
     */
    private String appType;

    /////////// ID等
    /**
     * 安卓手机IMEI号码的MD5加密字符串（32位小写）
     */
    private String imeiMd5;
    /**
     * iOS设备用户的IDFA的MD5加密字符串（32位小写）
     */
    private String idfaMd5;
    /**
     * Sent unhashed as oaid, next to md5_oaid.
     */
    private String oaid;
    /**
     * android设备用户的OAID的MD5加密字符串（32位小写）
     */
    private String oaidMd5;

    /**
     * Sent as feedback_url only when it is not blank.
     */
    private String feedbackUrl;
    ////////// ID等


    /**
     * 渠道自定义参数
     */
    private Map<String, String> extend = new HashMap<>();

    private String adxid;
    private String adid;
    private String ip;
    private String ua;

    /**
     * Puts straight into extend, so a repeated key replaces the earlier value; after
     * setExtend(null) it throws NullPointerException.
     */
    public MeituanRequest addExtend(String key, String value) {
        this.extend.put(key, value);
        return this;
    }
}
