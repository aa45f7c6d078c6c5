package com.zennerix.adscounter.rtb.common.service;

import com.zennerix.adscounter.rtb.common.FailType;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.ActionType;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.kuaishou.KuaishouRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

/**
 * 快手回传：按 inads 日志 ext 中的 callback 找到快手点击，回传日志的 mt 与转化类型对应的事件
 */
@Service
@RequiredArgsConstructor
public class KuaishouFeedbackService implements FeedbackService {

    private final KuaishouRtbIntegration kuaishouRtbIntegration;

    @Override
    public Rtb rtb() {
        return Rtb.Kuaishou;
    }

    @Override
    public void doFeedback(KeyValueMap log) throws RtbIntegrationException {
        ActionType actionType = ActionType.of(log, null);
        // The event is settled first, so a log with no Kuaishou event fails before any click
        // lookup.
        String eventType = eventType(actionType, log.getFirst("conversion_type"));
        if (Objects.isNull(eventType)) {
            throw new RtbIntegrationException(FailType.InvalidRequest, "no Kuaishou event for mt " + log.getFirst("mt")
                    + ", conversion_type " + log.getFirst("conversion_type"));
        }
        // For Kuaishou the callback is the click id, the key the click log was saved under.
        String callback = kuaishouRtbIntegration.getClickId(log);
        // Feedback goes only behind a saved click. A conversion whose callback was never clicked
        // is refused as InvalidRequest and nothing is sent.
        if (Objects.isNull(kuaishouRtbIntegration.getClickTracker(callback))) {
            throw new RtbIntegrationException(FailType.InvalidRequest, "no Kuaishou click for callback " + callback);
        }
        // The callback goes in as clickId, so params sends it back as the callback parameter.
        kuaishouRtbIntegration.doFeedback(FeedbackRequest.builder()
                .keyValueMap(log)
                .clickId(callback)
                .eventType(eventType)
                .actionType(actionType)
                .build());
    }

    /**
     * Attend 1, click 2; a conversion: form (conversion type 1) 9, pay (5) 3; null for anything else.
     */
    private static String eventType(ActionType actionType, String conversionType) {
        // Every return other than these four is null, and doFeedback then throws InvalidRequest.
        if (actionType == ActionType.ACTIVITY_ATTEND) {
            return "1";
        }
        if (actionType == ActionType.TICKET_CLICK) {
            return "2";
        }
        if (actionType == ActionType.TICKET_CONVERSION && "1".equals(conversionType)) {
            return "9";
        }
        return actionType == ActionType.TICKET_CONVERSION && "5".equals(conversionType) ? "3" : null;
    }
}
