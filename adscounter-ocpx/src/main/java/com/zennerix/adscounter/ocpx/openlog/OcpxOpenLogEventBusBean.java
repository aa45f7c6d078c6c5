/*
 * Subscribes the OCPX module to OpenLog messages on the shared EventPark. bindTo adds three
 * configs to the registry, each tying an OpenLog message type to an event class. The click-tracker
 * and feedback types become events only when the log carries a non-empty ocpxVersion. Overseas
 * feedback requests have no condition. getId builds the consumer id from OcpxProperties, which is
 * field-injected after the constructor runs, so getId works only once Spring has injected it.
 */
package com.zennerix.adscounter.ocpx.openlog;

import com.zennerix.adscounter.ocpx.common.OcpxProperties;
import com.zennerix.adscounter.ocpx.openlog.event.ConversionFeedbackEvent;
import com.zennerix.adscounter.ocpx.openlog.event.MediaClickMonitorEvent;
import com.zennerix.adscounter.ocpx.openlog.event.OverseasFeedbackEvent;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Common;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventBusBean;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConfig;
import com.zennerix.warcar.integration.eventbus.EventPark;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OcpxOpenLogEventBusBean implements OpenLogEventBusBean {

    @Autowired
    private OcpxProperties ocpxProperties;
    private final EventPark eventPark;

    public OcpxOpenLogEventBusBean(EventPark eventPark) {
        this.eventPark = eventPark;
    }

    public String getId() {
        // The configured consumer id is upper-cased, so it matches whatever case it was configured
        // in. A null id throws here.
        return ocpxProperties.getConsumerId().toUpperCase();
    }

    public Production getProduction() {
        return Production.COMMON;
    }

    public EventPark getEventPark() {
        return eventPark;
    }

    public void bindTo(Collection<OpenLogEventConfig> registry) {
        // Click-tracker logs with a blank or missing ocpxVersion match no config and so raise no
        // MediaClickMonitorEvent.
        registry.add(OpenLogEventConfig.builder()
                .mt(Common.Mt.oCpxClickTrackerForCommon.original())
                .eventType(MediaClickMonitorEvent.class)
                .condition(keyValueMap -> StringUtils.isNotEmpty(keyValueMap.getFirst("ocpxVersion")))
                .build());
        // The same ocpxVersion check guards conversion feedback logs.
        registry.add(OpenLogEventConfig.builder()
                .mt(Common.Mt.oCpxFeedbackForCommon.original())
                .eventType(ConversionFeedbackEvent.class)
                .condition(keyValueMap -> StringUtils.isNotEmpty(keyValueMap.getFirst("ocpxVersion")))
                .build());
        // This config sets no condition, so overseas feedback requests are not filtered on
        // ocpxVersion.
        registry.add(OpenLogEventConfig.builder()
                .mt(Common.Mt.OverseasFeedbackRequest.original())
                .eventType(OverseasFeedbackEvent.class)
                .build());
    }
}
