/*
 * Holds one order list result: the reported total, the orders and the request ID.
 */
package com.zennerix.adscounter.pdd.query.model;

import lombok.Data;

import java.util.List;

@Data
public class PddListResponseVo {
    //返回总数
    private Integer total_count;
    //订单返回列表
    private List<PddOrderResponseVo> order_list;
    //请求ID
    private String request_id;
}
