/*
 * Mutable holder for one order record made of six string fields (log number, merchant id, order
 * time, status, order type, product type), each with a plain getter and setter and no validation,
 * so any of them may be null.
 */
package com.zennerix.adscounter.integration.utils;

public class ZFQEntity {

    private String logNo;

    private String mercId;

    private String orderTime;

    private String orderSts;

    private String orderType;

    private String productType;

    public String getLogNo() {
        return logNo;
    }

    public void setLogNo(String logNo) {
        this.logNo = logNo;
    }

    public String getMercId() {
        return mercId;
    }

    public void setMercId(String merId) {
        this.mercId = merId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderSts() {
        return orderSts;
    }

    public void setOrderSts(String orderSts) {
        this.orderSts = orderSts;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    @Override
    public String toString() {
        // The text opens with the label user and shows mercId under the key merId; a null field
        // prints as the word null inside the quotes, which cannot be told apart from the string
        // null.
        return "user{" +
                "logNo='" + logNo + '\'' +
                ", merId='" + mercId + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", orderSts='" + orderSts + '\'' +
                ", orderType='" + orderType + '\'' +
                ", productType='" + productType + '\'' +
                '}';
    }
}
