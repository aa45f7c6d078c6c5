/*
 * Reports a conversion to the Mkit integration. The click id and target type pass through
 * unchanged, and the log's first "refer" value is used as the referrer.
 */
package com.zennerix.adscounter.ocpx.feedback.mkit;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.mkit.MkitRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * <p> Description: Mkit转化回传接口实现类 </p>
 *
 */
@Configuration
public class MkitConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(MkitConversionFeedback.class);

    private final MkitRtbIntegration mkitRtbIntegration;

    public MkitConversionFeedback(MkitRtbIntegration mkitRtbIntegration) {
        this.mkitRtbIntegration = mkitRtbIntegration;
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        try {
            mkitRtbIntegration.doFeedback(FeedbackRequest.builder()
                    .keyValueMap(feedbackLog)
                    .eventType(targetType)
                    .clickId(clickId)
                    .referrer(feedbackLog.getFirst("refer"))
                    .build(), 1);
        } catch (RtbIntegrationException e) {
            // Feedback is best effort: an RtbIntegrationException is logged under the [mkit] tag
            // and dropped, so the caller sees a normal return. Other runtime exceptions still
            // propagate.
            log.error("[mkit] doFeedback: ", e);
        }
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.MKIT;
    }

}
