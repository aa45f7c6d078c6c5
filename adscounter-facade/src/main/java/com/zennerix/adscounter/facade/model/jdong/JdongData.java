/*
 * Lombok data holder for one device report: device id, previous page address and report type.
 */
package com.zennerix.adscounter.facade.model.jdong;

import lombok.Data;

@Data
public class JdongData {
    /**
     * 用户设备Id号
     */
    private String deviceId;

    /**
     * 上个页面地址
     */
    private String srcUrl;

    /**
     * 上报类型
     */
    private Integer actionType;
}
