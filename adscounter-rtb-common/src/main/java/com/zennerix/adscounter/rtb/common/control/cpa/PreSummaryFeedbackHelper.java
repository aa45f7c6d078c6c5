package com.zennerix.adscounter.rtb.common.control.cpa;

import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.KeyBuilder;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

/**
 * Feedback ahead of the summary: a position with preSummaryFeedback feeds back the first
 * preSummaryFeedbackCount conversions of each ad group at once, counted in Redis, before income is summed.
 */
@Service
@RequiredArgsConstructor
public class PreSummaryFeedbackHelper {

    private static final int EXPIRE_SECONDS = (int) Duration.ofDays(7).getSeconds();

    private final Counter counter;

    /**
     * @return true when the position has no feedback ahead of the summary, or the ad group has had all of it
     */
    public boolean isEnough(PositionRtb positionRtb, String adGroupId) {
        // The field is the ad group id, and a null id counts under "null". With no count set, the
        // limit is 0, so the position is at once enough.
        return !positionRtb.isPreSummaryFeedback()
                || counter.hget(hashPreSummaryFeedback(positionRtb.getPositionId()), Objects.toString(adGroupId)) >= limit(positionRtb);
    }

    /**
     * Counts one feedback ahead of the summary for the ad group while it is not enough.
     *
     * @return true when this conversion is to be fed back at once
     */
    public boolean needFeedback(PositionRtb positionRtb, String adGroupId) {
        // The count after the increment is checked again, so calls that all passed isEnough still
        // feed back at most limit times. With limit 3, increments 1 to 3 feed back and a 4th does
        // not.
        return !isEnough(positionRtb, adGroupId) && counter.hincrementByAndGet(hashPreSummaryFeedback(
                positionRtb.getPositionId()), Objects.toString(adGroupId), 1, EXPIRE_SECONDS) <= limit(positionRtb);
    }

    private static int limit(PositionRtb positionRtb) {
        // A missing count means no feedback ahead of the summary.
        return Optional.ofNullable(positionRtb.getPreSummaryFeedbackCount()).orElse(0);
    }

    private static KeyGenerator hashPreSummaryFeedback(String positionId) {
        return () -> KeyBuilder.build("rtb", "pre_summary_feedback", positionId);
    }
}
