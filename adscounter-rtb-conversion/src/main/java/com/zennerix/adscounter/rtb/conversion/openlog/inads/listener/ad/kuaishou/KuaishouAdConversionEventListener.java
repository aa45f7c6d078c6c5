/*
 * Sorts ad conversion events by the first conversion_type value in their log. A value of "1" is
 * sent to the feedback service as a form event and "5" as a pay event. Any other value, including
 * none, is ignored, and nothing is reported or logged for it.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou;

import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdConversionEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl.KuaishouUnitModelEventType;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.springframework.context.annotation.Configuration;

@Configuration
@SuppressWarnings("Duplicates")
public class KuaishouAdConversionEventListener implements EventListener<AdConversionEvent> {

    /**
     * These string codes are matched exactly against conversion_type, so " 1" or "01" match
     * neither.
     */
    public static final String CONVERSION_TYPE_FORM = "1";
    public static final String CONVERSION_TYPE_PAY = "5";

    private final KuaishouUnitModelFeedbackService kuaishouUnitModelFeedbackService;

    public KuaishouAdConversionEventListener(KuaishouUnitModelFeedbackService kuaishouUnitModelFeedbackService) {
        this.kuaishouUnitModelFeedbackService = kuaishouUnitModelFeedbackService;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdConversionEvent event) {
        KeyValueMap keyValueMap = event.getLog();
        // If this is null, both checks below are false, because equals is called on the constant
        // and not on the value.
        String conversionType = keyValueMap.getFirst("conversion_type");

        /**
         * 表单
         */
        if (CONVERSION_TYPE_FORM.equals(conversionType)) {
            kuaishouUnitModelFeedbackService.feedback(event, KuaishouUnitModelEventType.FORM);
        }

        /**
         * 支付
         */
        if (CONVERSION_TYPE_PAY.equals(conversionType)) {
            // The two codes differ, so each event takes at most one branch and gets at most one
            // report.
            kuaishouUnitModelFeedbackService.feedback(event, KuaishouUnitModelEventType.PAY);
        }
    }
}
