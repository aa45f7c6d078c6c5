/*
 * Sends a conversion back through the Hiv integration. The click id and target type pass through
 * unchanged, and the log's first "refer" value becomes the referrer. Integration failures are
 * logged and swallowed, so a failed send never reaches the caller as an exception.
 */
package com.zennerix.adscounter.ocpx.feedback.hiv;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.hiv.HivRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * <p> Description: Hiv转化回传接口实现类 </p>
 *
 */
@Configuration
public class HivConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(HivConversionFeedback.class);

    private final HivRtbIntegration hivRtbIntegration;

    public HivConversionFeedback(HivRtbIntegration hivRtbIntegration) {
        this.hivRtbIntegration = hivRtbIntegration;
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        try {
            hivRtbIntegration.doFeedback(FeedbackRequest.builder()
                    .keyValueMap(feedbackLog)
                    .eventType(targetType)
                    .clickId(clickId)
                    .referrer(feedbackLog.getFirst("refer"))
                    .build(), 1);
        } catch (RtbIntegrationException e) {
            // Only RtbIntegrationException is caught here; any other runtime exception raised
            // while building or sending the request still propagates to the caller.
            log.error("[hiv] doFeedback: ", e);
        }
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.HIV;
    }

}
