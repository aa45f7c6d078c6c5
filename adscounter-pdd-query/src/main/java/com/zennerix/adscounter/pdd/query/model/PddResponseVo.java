/*
 * Top-level reply with slots for the order list result and an error body.
 */
package com.zennerix.adscounter.pdd.query.model;

import lombok.Data;

@Data
public class PddResponseVo {
    //多多进宝订单推广响应
    private PddListResponseVo order_list_get_response;
    //错误响应
    private PddErrorResponseVo error_response;
}
