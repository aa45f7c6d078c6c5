/*
 * Passes a conversion for a click to the QiMao OCPX integration by wrapping the feedback log,
 * event type and click id in one FeedbackRequest. Spring creates the class as a configuration bean
 * and injects the integration through the constructor. rtbMedia reports which RtbMedia value this
 * handler belongs to. Unlike the WeiBo and WiFi handlers, it reads no ext_params and adds no
 * fields to the log before sending.
 */
package com.zennerix.adscounter.ocpx.feedback.qimao;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.qimaoOcpx.QiMaoOcpxIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 七猫
 */
@Configuration
public class QiMaoConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(QiMaoConversionFeedback.class);
    /**
     * Set once by the constructor and never reassigned, so every feedback call goes through this
     * same integration instance.
     */
    private final QiMaoOcpxIntegration qiMaoOcpxIntegration;

    public QiMaoConversionFeedback(QiMaoOcpxIntegration qiMaoOcpxIntegration) {
        this.qiMaoOcpxIntegration = qiMaoOcpxIntegration;
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        // Any RtbIntegrationException from the integration is logged here, so a failed postback
        // never reaches the caller. The second argument to doFeedback is 2.
        try {
            // The log goes into the request as it arrived; the event type and click id are passed
            // in unchanged.
            qiMaoOcpxIntegration.doFeedback(FeedbackRequest.builder()
                    .keyValueMap(feedbackLog)
                    .eventType(targetType)
                    .clickId(clickId)
                    .build(), 2);
        } catch (RtbIntegrationException e) {
            // failures are deliberately not propagated
            log.error("[qimao] doFeedback: ", e);
        }
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.QIMAOXIAOSHUO;
    }
}
