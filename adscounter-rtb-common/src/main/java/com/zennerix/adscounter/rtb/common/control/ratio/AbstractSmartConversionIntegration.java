package com.zennerix.adscounter.rtb.common.control.ratio;

import com.zennerix.adscounter.rtb.common.ClickTracker;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.adscounter.rtb.common.RtbIntegrationFactory;
import com.zennerix.adscounter.rtb.common.control.RatioControlRtbIntegration;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.service.PositionRtbService;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.Objects;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Smart conversion: hands the ticket clicks of the positions whose media it serves to ratio control.
 */
@Slf4j
@RequiredArgsConstructor
public abstract class AbstractSmartConversionIntegration {

    private final PositionRtbService positionRtbService;
    private final RtbIntegrationFactory rtbIntegrationFactory;
    private final RatioControlRtbIntegration ratioControlRtbIntegration;

    /**
     * @return the media served
     */
    protected abstract Set<Rtb> includes();

    /**
     * @return the media left alone even when included
     */
    protected abstract Set<Rtb> excludes();

    /**
     * Looks up the position of the click by tagid; a click of a served media goes to ratio control with the ad
     * group its integration finds. Errors are logged.
     */
    protected void doTicketClick(KeyValueMap clickLog) {
        try {
            PositionRtb config = positionRtbService.get(clickLog.getFirst("tagid"));
            if (Objects.isNull(config)) {
                return;
            }
            Rtb rtb = Rtb.of(config.getSourceType());
            // Excludes win: a media in both sets is left alone.
            if (!includes().contains(rtb) || excludes().contains(rtb)) {
                return;
            }
            RtbIntegration integration = rtbIntegrationFactory.get(rtb);
            if (Objects.isNull(integration)) {
                log.warn("Not found RtbIntegration for {}", rtb);
                return;
            }
            // An integration that does not track clicks hands a null ad group to ratio control.
            String adGroupId = null;
            if (integration instanceof ClickTracker) {
                ClickTracker clickTracker = (ClickTracker) integration;
                FeedbackRequest request = FeedbackRequest.builder().config(config).keyValueMap(clickLog).build();
                // The request carries no click id, so the lookup uses the log's click_id or
                // callback. A click not tracked, or a macro, gives "0".
                adGroupId = clickTracker.fixAdGroupIdIfInvalid(clickTracker.getAdGroupId(request));
            }
            ratioControlRtbIntegration.onClick(integration, clickLog, adGroupId);
        } catch (Exception e) {
            log.error("Smart conversion of click {} failed", clickLog.getFirst("bxmid"), e);
        }
    }
}
