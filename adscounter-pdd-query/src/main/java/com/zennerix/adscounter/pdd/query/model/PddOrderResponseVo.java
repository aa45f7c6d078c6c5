/*
 * Holds one order record from the order list API. Field names keep snake_case, times and money
 * values are Long, and order_status uses the codes noted below.
 */
package com.zennerix.adscounter.pdd.query.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * With chain = true each Lombok setter returns this, so calls can be strung, e.g. new
 * PddOrderResponseVo().setOrder_status(2).setGoods_quantity(1L).
 */
@Data
@Accessors(chain = true)
public class PddOrderResponseVo {
    //订单创建时间
    private Long order_create_time;
    //商品id
    private Long goods_id;
    //商品名称
    private String goods_name;
    //订单号(同一商品在不同推广位下的有不同订单号)
    private String order_id;
    //商品单价
    private Long goods_price;
    //商品数量
    private Long goods_quantity;
    //订单金额
    private Long order_amount;
    //0-已支付；1-已成团；2-确认收货；3-审核成功；4-审核失败（不可提现）；5-已经结算；8-非多多进宝商品（无佣金订单）；10-已处罚
    private Integer order_status;
    //支付成功时间或订单成团时间
    private Long order_pay_time;
    //订单成团时间
    private Long order_group_success_time;
    //1-新推客单，2-users单，0-未知
    private Integer cpa_new;
    //多多客搜索自定义参数
    private String custom_parameters;
    //订单唯一标识
    private String order_sn;

}
