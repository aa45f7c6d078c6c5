/*
 * Holds one order's report row: identifiers, the trade, receive and settle times as strings, item
 * details, amounts and status. Lombok generates the accessors, and setters return the object so
 * calls can be chained.
 */
package com.zennerix.adscounter.vip.query.model;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TFBResponseVo {

    private String tradeId;

    private String tradeTime;

    private String receiveTime;

    private String settleTime;

    private Long itemId;

    private String itemTitle;

    private Integer itemNum;

    private String categoryName;

    private Double realPayFee;

    private Double realCommission;

    private Integer status;

    private String outerCode;

    private String timeType;
}
