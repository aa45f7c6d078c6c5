package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 快手请求广告实体类
 */
@Data
@Accessors(chain = true)
public class Request {
    /**
     * 账户id的md5
     */
    private String accountMd5;

    /**
     * 目标转化类型
     */
    private Long eventType;

    /**
     * 转化发生时间
     */
    private Long eventTime;

    /**
     *  设备imei的md5
     */
    private String imeiMd5;
    /**
     *  设备 oaid
     */
    private String oaid;

    /**
     * 设备androidid的md5
     */
    private String androididMd5;

    /**
     * iOS设备idfa的md5
     */
    private String idfaMd5;
}
