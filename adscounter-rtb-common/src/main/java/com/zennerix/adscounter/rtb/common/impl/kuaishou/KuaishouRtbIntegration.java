package com.zennerix.adscounter.rtb.common.impl.kuaishou;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.AbstractClickTrackerRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 快手: 点击日志按 callback 保存；回传到 feedback-urls.kuaishou，带 callback、event_type、event_time
 */
@Component
public class KuaishouRtbIntegration extends AbstractClickTrackerRtbIntegration {

    public KuaishouRtbIntegration() {
        super(Rtb.Kuaishou);
    }

    /**
     * The Kuaishou callback of the log, else its click_id.
     */
    @Override
    public String getClickId(KeyValueMap log) {
        // A blank callback falls back to click_id. When both are blank, click_id's own value is
        // returned as it is.
        return StringUtils.defaultIfBlank(callbackOf(log), log.getFirst("click_id"));
    }

    @Override
    protected String callbackUrl(FeedbackRequest request) {
        // Always the configured feedback URL, never a callback read from the log or the referrer.
        return feedbackUrl();
    }

    @Override
    protected Map<String, Object> params(FeedbackRequest request) {
        Map<String, Object> params = super.params(request);
        // The request's click id wins. Only when it is blank is the callback worked out again from
        // the log.
        params.put("callback", StringUtils.defaultIfBlank(request.getClickId(), getClickId(request.getKeyValueMap())));
        // Read at send time, in epoch milliseconds.
        params.put("event_time", System.currentTimeMillis());
        return params;
    }
}
