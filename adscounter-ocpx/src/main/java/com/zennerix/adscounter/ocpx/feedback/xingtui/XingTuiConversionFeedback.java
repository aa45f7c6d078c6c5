/*
 * Sends a conversion to the XingTui integration. feedback builds one FeedbackRequest from the log,
 * event type and click id, and it also sets a referrer taken from the log's "refer" entry. The
 * class needs no ext_params round trip, so it does not override createExtParams. rtbMedia links
 * the handler to XINGTUI.
 */
package com.zennerix.adscounter.ocpx.feedback.xingtui;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.xingtui.XingTuiRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class XingTuiConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(XingTuiConversionFeedback.class);

    /**
     * Injected through the constructor and never changed, so each feedback call uses this one
     * integration.
     */
    private final XingTuiRtbIntegration xingTuiRtbIntegration;

    public XingTuiConversionFeedback(XingTuiRtbIntegration xingTuiRtbIntegration) {
        this.xingTuiRtbIntegration = xingTuiRtbIntegration;
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        // Unlike the other feedbacks, this passes the "refer" log value as the referrer and uses 1
        // as the second argument. Exceptions are logged, not propagated.
        try {
            xingTuiRtbIntegration.doFeedback(FeedbackRequest.builder()
                    .keyValueMap(feedbackLog)
                    .eventType(targetType)
                    .clickId(clickId)
                    .referrer(feedbackLog.getFirst("refer"))
                    .build(), 1);
        } catch (RtbIntegrationException e) {
            // failures are deliberately not propagated
            log.error("[xingtui] doFeedback: ", e);
        }
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.XINGTUI;
    }
}
