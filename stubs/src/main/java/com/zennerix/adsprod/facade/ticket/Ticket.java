/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

import com.zennerix.adsprod.facade.tag.Tag;

import java.math.BigInteger;
import java.util.List;

import lombok.Data;

/**
 * An ad ticket (plan). Status: 1 running, 2 paused, 3 locked (left as it is). Settle type: 1 CPC,
 * 2 CPA, 3 oCPC, 4 oCPA. Type: 5/6 adx, 12/13 pangu. Prices in cents.
 */
@Data
public class Ticket {

    public static final byte STATUS_RUNNING = 1;

    private BigInteger id;

    private BigInteger advertiser;

    private Byte status;

    private Byte type;

    private Byte settleType;

    private Long budgetDaily;

    private Integer price;

    private Integer offerPrice;

    private Integer cpaPrice;

    /**
     * Percentage of the income kept back.
     */
    private Double standaloneCost;

    private Integer actionType;

    private List<Tag> tags;

    /**
     * Bids the explore (learning) price.
     */
    private boolean explorePrice;

    /**
     * Shows assets of the old kind, whose views are also summed per day.
     */
    private boolean oldAssets;

    public boolean isCPC() {
        return isSettleType(1);
    }

    public boolean isOcpc() {
        return isSettleType(3);
    }

    public boolean isOCPA() {
        return isSettleType(4);
    }

    /**
     * Spend settled from the counted clicks: every settle type but CPA.
     */
    public boolean isAutoSettleType() {
        return settleType != null && !isSettleType(2);
    }

    public boolean isAvailableForStatus() {
        return status != null && status == STATUS_RUNNING;
    }

    private boolean isSettleType(int code) {
        return settleType != null && settleType == code;
    }
}
