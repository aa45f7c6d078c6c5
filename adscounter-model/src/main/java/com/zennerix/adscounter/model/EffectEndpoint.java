package com.zennerix.adscounter.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 效果端接入点：由转化日志生成
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EffectEndpoint extends AbstractEndpoint {

    /**
     * The explicit value keeps serialized forms readable across compatible changes. Raising it
     * makes older forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 业务参数
     */
    private String param;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 身份证号
     */
    private String idCardNum;

    /**
     * 店铺编码
     */
    private String shopCode;

    /**
     * 转化状态，1为有效
     */
    private String status;

    /**
     * 转化类型
     */
    private Integer type;

    /**
     * 统计专用id(流水号)
     */
    private String countId;
}
