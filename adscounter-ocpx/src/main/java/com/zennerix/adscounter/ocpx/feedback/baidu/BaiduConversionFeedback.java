/*
 * Sends Baidu OCPX conversions and supplies an ext value for Baidu clicks. createExtParams returns
 * the click's akey, falling back to baidukey. feedback reads ext_params from the feedback log and
 * copies it under akey before passing the whole log to BaiduOcpxRtbIntegration. Integration
 * failures are logged rather than thrown.
 */
package com.zennerix.adscounter.ocpx.feedback.baidu;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.baiduocpx.BaiduOcpxRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BaiduConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(BaiduConversionFeedback.class);
    private final BaiduOcpxRtbIntegration rtbIntegration;

    public BaiduConversionFeedback(final BaiduOcpxRtbIntegration rtbIntegration) {
        this.rtbIntegration = rtbIntegration;
    }

    public static final String A_KEY = "akey";

    @Override
    public void feedback(final KeyValueMap feedbackLog, final String clickId, final String targetType) {
        String akey = feedbackLog.getFirst("ext_params");
        // This changes the caller's log in place, so the integration sees the akey entry through
        // keyValueMap.
        feedbackLog.put(A_KEY, akey);
        try {
            rtbIntegration.doFeedback(
                    FeedbackRequest.builder()
                            .keyValueMap(feedbackLog)
                            .eventType(targetType)
                            .clickId(clickId)
                            .build()
                    , 2);
        } catch (RtbIntegrationException e) {
            log.error("[baidu] doFeedback: ", e);
        }
    }

    @Override
    public String createExtParams(KeyValueMap clickLog) {
        String akey = clickLog.getFirst(A_KEY);
        // When neither akey nor baidukey has a value, the method only logs a warning and returns
        // the blank or null value; it does not throw.
        if (StringUtils.isBlank(akey)) {
            akey = clickLog.getFirst("baidukey");
            if (StringUtils.isBlank(akey)) {
                log.warn("baidu ocpx akey is null");
            }
        }
        return akey;
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.BAIDU;
    }


}
