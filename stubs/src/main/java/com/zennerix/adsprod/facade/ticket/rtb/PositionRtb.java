/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket.rtb;

import java.util.List;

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
     * How many conversions of an ad group are fed back at once before income is summed.
     */
    private Integer preSummaryFeedbackCount;

    /**
     * The ratio controls, each of one ad group or, without an ad group id, of the whole position.
     */
    private List<RatioControl> ratioControls;

    /**
     * The share of shallow conversions fed back for one ad group.
     */
    @Data
    public static class RatioControl {

        private String adGroupId;

        private Double shallowRatio;
    }
}
