package com.zennerix.adscounter.vip.query.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 淘粉吧订单查询请求
 */
@Data
@Accessors(chain = true)
public class RequestDto {

    /**
     * pageNo is incremented before each request, so a template holding 0 sends page 1 first.
     */
    private Integer pageNo;

    private Integer pageSize;

    private String partnerId;

    /**
     * 查询开始时间，毫秒
     */
    private Long startTime;

    /**
     * 查询结束时间，毫秒
     */
    private Long endTime;

    /**
     * 请求时间，毫秒
     */
    private Long timestamp;

    /**
     * TimeTypeEnum 的值
     */
    private String timeType;

    private String sign;
}
