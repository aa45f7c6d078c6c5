package com.zennerix.adscounter.rtb.common.control.db;

import com.zennerix.adscounter.rtb.common.feedback.ActionType;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Which recorded clicks to fetch: the position's clicks of the ad groups in one hour.
 */
@Data
@Accessors(chain = true)
public class DBFetchRequest {

    private List<String> fetchAdGroupIds;

    /**
     * Used as the LIMIT of the query.
     */
    private int size;

    /**
     * yyyy-MM-dd
     */
    private String date;

    /**
     * HH
     */
    private String hour;

    /**
     * Gives the position id to match and the config carried into every request read back.
     */
    private PositionRtb positionRtb;

    private ActionType actionType;

    /**
     * 1: clicks ratio control let through to conversion feedback, 0: the others
     */
    private int isValidConversion;
}
