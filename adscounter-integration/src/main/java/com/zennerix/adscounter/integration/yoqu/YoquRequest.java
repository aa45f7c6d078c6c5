/*
 * Holds one ad tracking event as plain strings (source, callback address, event type, channel, raw
 * and MD5 device identifiers, placement and task IDs), with Lombok generating accessors, equals,
 * hashCode, toString and a builder.
 */
package com.zennerix.adscounter.integration.yoqu;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class YoquRequest {

    /** 数据来源 */
    private String adAgent;
    /** 回调地址 */
    private String callbackUrl;
    private String chainCode;
    /** 事件类型（1:点击,2:曝光） */
    private String eventType;
    /** 渠道 */
    private String channel;
    /** iOS设备标识符 */
    private String idfa;
    /** idfa的MD5值 */
    private String idfaMd5;
    /** Android设备标识符 */
    private String imei;
    /** imei的MD5值 */
    private String imeiMd5;
    /** OAID */
    private String oaid;
    /** OAID的MD5值 */
    private String oaidMd5;
    /** 操作系统 */
    private String os;
    /** AdID */
    private String adid;
    /** 广告位ID */
    private String advertisingSpaceId;
    /** 任务ID */
    private String taskId;
    private String panguAdid;
    /** IP地址 */
    private String ip;
    /**
     * Values for eventType. As static fields, Lombok leaves them out of the builder and accessors.
     */
    public static final String EVENT_TYPE_CLICK = "1";
    public static final String EVENT_TYPE_SHOW = "2";


}
