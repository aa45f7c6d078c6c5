/*
 * Pairs numeric order_status codes with remarks: 0 to 5 in sequence, then 10. getType gives the
 * code to compare with an order's order_status.
 */
package com.zennerix.adscounter.pdd.query.enums;

public enum OrderStatusEnum {
    PAID_FOR(0, "已支付"),
    INTO_A_GROUP(1, "已成团"),
    CONFIRM_GOODS(2, "确认收货"),
    SUCCESSFUL_AUDIT(3, "审核成功"),
    FAIL_AUDIT(4, "审核失败（不可提现）"),
    SETTLED(5, "已经结算"),
    HAVE_BEEN_PUNISHED(10, "已处罚"),;
    private Integer type;
    private String remark;

    public Integer getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    OrderStatusEnum(Integer type, String remark) {
        this.type = type;
        this.remark = remark;
    }
}
