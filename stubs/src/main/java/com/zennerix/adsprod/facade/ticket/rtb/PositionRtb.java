/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket.rtb;

import lombok.Data;

/**
 * The RTB configuration of an ad position.
 */
@Data
public class PositionRtb {

    private String positionId;

    private Integer sourceType;

    private Integer rtbTargetCpa;

    private String targetOneRtb;

    private boolean summaryByIncome;

    private boolean enableSmartHosting;

    private boolean feedbackModeSummaryCpa;

    private boolean preSummaryFeedback;

    /**
     * The share of shallow conversions fed back for one ad group.
     */
    @Data
    public static class RatioControl {

        private String adGroupId;

        private Double shallowRatio;
    }
}
