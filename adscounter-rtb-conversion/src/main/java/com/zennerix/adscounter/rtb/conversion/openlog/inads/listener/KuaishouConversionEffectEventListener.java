/*
 * Sends Kuaishou conversion feedback for each ad-conversion event. On certain failures it writes
 * the log to a file-based fallback store keyed "kuaishou". The retry entry point reads the stored
 * logs back and sends each one through the same private feedback method. A log that fails again
 * with one of those fail types is therefore written to the store once more, while any other fail
 * type drops the log.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener;

import com.zennerix.adscounter.rtb.common.FailType;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.service.KuaishouFeedbackService;
import com.zennerix.adscounter.rtb.conversion.fallback.DefaultFileFallbackHandler;
import com.zennerix.adscounter.rtb.conversion.fallback.FallbackHandler;
import com.zennerix.adscounter.rtb.conversion.fallback.RetryHandler;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdConversionEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 快手转化反馈事件监听器，失败时写入回退文件以便重试
 *
 */
@Configuration
public class KuaishouConversionEffectEventListener implements EventListener<AdConversionEvent>, RetryHandler {

    private static final Logger log = LoggerFactory.getLogger(KuaishouConversionEffectEventListener.class);

    private final KuaishouFeedbackService kuaishouFeedbackService;
    /**
     * Built in the constructor rather than injected, so each listener instance owns its own
     * fallback store.
     */
    private final FallbackHandler fallbackHandler;

    public KuaishouConversionEffectEventListener(KuaishouFeedbackService kuaishouFeedbackService) {
        this.kuaishouFeedbackService = kuaishouFeedbackService;
        this.fallbackHandler = new DefaultFileFallbackHandler("kuaishou");
    }

    @Override
    public Rtb getRtb() {
        return Rtb.Kuaishou;
    }

    /**
     * Called through RetryHandler. Each entry from read() is resent in order, and getRtb marks
     * this handler as the Kuaishou one.
     */
    @Override
    public void retry() {
        fallbackHandler.read().forEach(this::doFeedback);
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdConversionEvent event) {
        doFeedback(event.getLog());
    }

    private void doFeedback(KeyValueMap keyValueMap) {
        try {
            // 快手转化反馈
            kuaishouFeedbackService.doFeedback(keyValueMap);
        } catch (RtbIntegrationException throwable) {
            FailType failType = throwable.getFailType();
            // Only these four fail types lead to a fallback write, and the others end silently
            // with no log line. For example, a ScNotOk failure stores the log for a later retry,
            // but a fail type outside the list reaches default and the conversion is lost.
            switch (failType) {
                case ScNotOk:
                case ResponseIsNull:
                case IoException:
                case OtherException:
                    fallbackHandler.write(keyValueMap);
                    break;
                default:
                    break;
            }
        }
    }

}
