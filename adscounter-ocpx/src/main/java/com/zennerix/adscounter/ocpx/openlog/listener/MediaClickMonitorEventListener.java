package com.zennerix.adscounter.ocpx.openlog.listener;

import com.zennerix.adscounter.ocpx.openlog.event.MediaClickMonitorEvent;
import com.zennerix.adscounter.ocpx.report.ReporterDispatcher;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.springframework.context.annotation.Configuration;

/**
 * Consumes oCPX click logs and hands each to the advertiser's reporter.
 */
@Configuration
public class MediaClickMonitorEventListener implements EventListener<MediaClickMonitorEvent> {

    private final ReporterDispatcher reporterDispatcher;

    public MediaClickMonitorEventListener(ReporterDispatcher reporterDispatcher) {
        this.reporterDispatcher = reporterDispatcher;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(MediaClickMonitorEvent event) {
        reporterDispatcher.dispatch(event);
    }
}
