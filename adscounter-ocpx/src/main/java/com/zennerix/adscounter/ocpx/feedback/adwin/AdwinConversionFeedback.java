/*
 * Sends an adwin conversion to AdwinRtbIntegration. The FeedbackRequest is built from the whole
 * feedback log, the target type, the click id and the log's refer value as the referrer.
 */
package com.zennerix.adscounter.ocpx.feedback.adwin;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.adwin.AdwinRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AdwinConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(AdwinConversionFeedback.class);

    private final AdwinRtbIntegration adwinRtbIntegration;

    public AdwinConversionFeedback(final AdwinRtbIntegration adwinRtbIntegration) {
        this.adwinRtbIntegration = adwinRtbIntegration;
    }

    @Override
    public void feedback(final KeyValueMap feedbackLog, final String clickId, final String targetType) {
        try {
            // The second argument is 1 here, while the Baidu and cloud music handlers pass 2; its
            // meaning is set by doFeedback.
            adwinRtbIntegration.doFeedback(
                    FeedbackRequest.builder()
                            .keyValueMap(feedbackLog)
                            .eventType(targetType)
                            .clickId(clickId)
                            .referrer(feedbackLog.getFirst("refer"))
                            .build()
                    , 1);
        } catch (RtbIntegrationException e) {
            // Integration failures are logged and swallowed, so dispatch returns normally. Other
            // runtime exceptions still propagate.
            log.error("[adwin] doFeedback: ", e);
        }
    }

    /**
     * Key under which the factory registers this handler, matched against bxmmedia.
     */
    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.adwinwin;
    }

}
