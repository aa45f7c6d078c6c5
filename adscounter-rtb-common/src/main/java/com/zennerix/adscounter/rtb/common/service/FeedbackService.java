package com.zennerix.adscounter.rtb.common.service;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.openlog.sdk.KeyValueMap;

/**
 * 按 inads 日志向媒体回传
 */
public interface FeedbackService {

    /**
     * The media this service feeds back to.
     */
    Rtb rtb();

    /**
     * Throws RtbIntegrationException when the log cannot be fed back.
     */
    void doFeedback(KeyValueMap log) throws RtbIntegrationException;
}
