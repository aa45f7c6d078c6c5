/*
 * Carries one Kuaishou click-tracking record, posted to clickTracker and read back by its callback
 * value through KuaishouTrackerService; it is Serializable without an explicit serialVersionUID,
 * so its default version changes when its fields change.
 */
package com.zennerix.adscounter.facade.model.kuaishou;

import java.io.Serializable;

import lombok.Data;

/**
 * 快手点击追踪数据
 */
@Data
public class KuaishouTrackerDto implements Serializable {

    /**
     * 快手广告主账户Id
     */
    private String accountid;

    /**
     * app id
     */
    private String aid;

    /**
     * 计划ID
     */
    private String cid;

    /**
     * 设备号加密串
     */
    private String did;

    /**
     * 设备号对应的名称
     */
    private String dname;

    /**
     * 次选IMEI号
     */
    private String imei2;

    /**
     * Third IMEI candidate, following imei2.
     */
    private String imei3;

    /**
     * OAID号
     */
    private String oaid;

    /**
     * OAID号
     */
    private String oaid2;
    /**
     * Second and third IDFA, MAC and Android ID values, numbered the same way as imei2 and imei3.
     */
    private String idfa2;
    private String idfa3;
    private String mac2;
    private String mac3;
    private String androidid2;
    private String androidid3;

    /**
     * 操作系统
     */
    private String os;

    /**
     * 时间戳
     */
    private String ts;

    /**
     * IP地址
     */
    private String ip;

    /**
     * 浏览器UA
     */
    private String ua;

    /**
     * 媒体标识
     */
    private String csite;

    /**
     * 快手回调参数
     */
    private String callback;

    /**
     * 设备型号
     */
    private String model;

    /**
     * 创意信息
     */
    private String ac_creative;
}
