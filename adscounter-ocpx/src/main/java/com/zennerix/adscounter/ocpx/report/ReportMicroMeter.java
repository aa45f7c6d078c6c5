/*
 * Micrometer binder that keeps the registry it is bound to and increments the report.fail and
 * report.exception counters, each tagged "name" with the given type; the increment methods need
 * bindTo to have run first.
 */
package com.zennerix.adscounter.ocpx.report;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.MeterBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ReportMicroMeter implements MeterBinder {

    private static final Logger log = LoggerFactory.getLogger(ReportMicroMeter.class);

    private MeterRegistry registry;

    @Override
    public void bindTo(MeterRegistry meterRegistry) {
        this.registry = meterRegistry;
    }

    void incrementException(String type) {
        registry.counter("report.exception", "name", type).increment();

    }

    void incrementFail(String type) {
        registry.counter("report.fail", "name", type).increment();

    }
}
