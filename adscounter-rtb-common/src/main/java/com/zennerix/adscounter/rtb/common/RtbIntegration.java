package com.zennerix.adscounter.rtb.common;

import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackResponse;

/**
 * 一个 RTB 媒体的对接：向媒体回传转化
 */
public interface RtbIntegration {

    /**
     * RtbIntegrationFactory keys this bean by the value returned here.
     */
    Rtb rtb();

    /**
     * Sends the media's conversion callback built from the request and its log.
     */
    FeedbackResponse doFeedback(FeedbackRequest request) throws RtbIntegrationException;

    /**
     * @param status where the caller found the callback: 1 the referrer, 2 the click id; the request
     *               carries both, so the callback is built the same way
     */
    default FeedbackResponse doFeedback(FeedbackRequest request, int status) throws RtbIntegrationException {
        // status is ignored by default. An integration that builds the callback differently per
        // source overrides this.
        return doFeedback(request);
    }
}
