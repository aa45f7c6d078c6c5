/*
 * Filters ad conversion events to those whose log carries an ext JSON with a matching adx_id and a
 * non-blank conversion_type. Each one becomes a FeedbackRequest that carries the whole log and
 * goes to BxmAdxIntegration.doFeedback. The listener allows concurrent delivery, so consume can
 * run on many threads at once; it keeps no state of its own beyond the injected integration.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.bxmadx;

import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdConversionEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.bxmadx.impl.BxmAdxIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.JsonHelper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * bxm adx
 */
@Configuration
public class BxmAdxAdConversionEventListener implements EventListener<AdConversionEvent> {

    private static final Logger log = LoggerFactory.getLogger(BxmAdxAdConversionEventListener.class);

    private final BxmAdxIntegration bxmAdxIntegration;

    public BxmAdxAdConversionEventListener(BxmAdxIntegration bxmAdxIntegration) {
        this.bxmAdxIntegration = bxmAdxIntegration;
    }

    /**
     * Compared with the adx_id value from the ext JSON; events with any other value are dropped.
     */
    public static final String BXMRTBADXID = "16";

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdConversionEvent event) {
        KeyValueMap keyValueMap = event.getLog();
        String extJson = keyValueMap.getFirst("ext");
        if (StringUtils.isBlank(extJson)) {
            return;
        }
        // The ext value is parsed as a raw Map, and adx_id is compared in its String.valueOf text
        // form, so a numeric JSON value matches the string constant.
        Map extMap = JsonHelper.convert(extJson, Map.class);
        String adxId = String.valueOf(extMap.get("adx_id"));
        if (StringUtils.isBlank(adxId)) {
            return;
        }

        if (!BXMRTBADXID.equals(adxId)) {
            return;
        }
        String convType = keyValueMap.getFirst("conversion_type");
        if (StringUtils.isBlank(convType)) {
            return;
        }
        FeedbackRequest request = new FeedbackRequest();
        request.setConversionType(convType);

        // Conversion types "0" and "8" get event type "12"; any other type leaves the event type
        // unset, and the integration sends that value on as transformType.
        if ("0".equals(convType) || "8".equals(convType)) {
            request.setEventType("12");
        }

        request.setKeyValueMap(keyValueMap);
        // A failed feedback is only logged, so the exception never reaches the event bus.
        try {
            bxmAdxIntegration.doFeedback(request);
        } catch (RtbIntegrationException e) {
            log.error("bxmAdxIntegration doFeedback error", e);
        }
    }
}
