/*
 * Routes an open-log conversion event to the Reporter of its advertiser. dispatch counts every
 * event, then checks that bxmmedia and bxmadvertiser are present and map to known enum values,
 * returning with a warning otherwise. The media's ConversionFeedback then updates the log and
 * builds ext_params. The reporter chosen by advertiser is called with a feedback URL built by
 * createBxmFeedbackUrl. The registry comes from bindTo and must be set before dispatch runs.
 */
package com.zennerix.adscounter.ocpx.report;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.common.OcpxProperties;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedbackFactory;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Common;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.MeterBinder;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ReporterDispatcher implements MeterBinder {

    private static final Logger log = LoggerFactory.getLogger(ReporterDispatcher.class);

    private final ConversionFeedbackFactory conversionFeedbackFactory;
    private final ReporterFactory reporterFactory;
    private final OcpxProperties properties;

    private MeterRegistry registry;

    public ReporterDispatcher(ConversionFeedbackFactory conversionFeedbackFactory, ReporterFactory reporterFactory, OcpxProperties properties) {
        this.conversionFeedbackFactory = conversionFeedbackFactory;
        this.reporterFactory = reporterFactory;
        this.properties = properties;
    }

    @Override
    public void bindTo(MeterRegistry registry) {
        this.registry = registry;
    }


    public void dispatch(OpenLogEvent event) {
        KeyValueMap clickTrackerLog = event.getLog();

        String bxmmedia = clickTrackerLog.getFirst("bxmmedia");
        String bxmadvertiser = clickTrackerLog.getFirst("bxmadvertiser");
        // The counter is incremented before validation, so events later rejected are still
        // counted; with media "m1" and advertiser "a1" the tag is "m1-a1".
        registry.counter("conv.report", "map", bxmmedia + "-" + bxmadvertiser).increment();
        if (StringUtils.isBlank(bxmmedia)) {
            log.warn("Missing param '{}'.", "bxmmedia");
            return;
        }

        if (StringUtils.isBlank(bxmadvertiser)) {
            log.warn("Missing param '{}'.", "bxmadvertiser");
            return;
        }

        // getByType is expected to return null for unknown types, which the checks below turn into
        // a warning and an early return.
        RtbMedia rtbMedia = RtbMedia.getByType(bxmmedia);
        RtbAdvertiser rtbAdvertiser = RtbAdvertiser.getByType(bxmadvertiser);
        if (Objects.isNull(rtbMedia)) {
            log.warn("Illegal rtbMedia [{}]", bxmmedia);
            return;
        }
        if (Objects.isNull(rtbAdvertiser)) {
            log.warn("Illegal rtbAdvertiser [{}]", bxmadvertiser);
            return;
        }

        ConversionFeedback conversionFeedback = conversionFeedbackFactory.get(rtbMedia);
        // A media without a ConversionFeedback is dropped silently, with no log.
        if (Objects.isNull(conversionFeedback)) {
            return;
        }

        // update runs before createExtParams, so the ext params are built from the updated log.
        // Storing them in the log lets the reporter read them as well.
        conversionFeedback.update(clickTrackerLog);
        String extParams = conversionFeedback.createExtParams(clickTrackerLog);
        if (StringUtils.isNotBlank(extParams)) {
            clickTrackerLog.put(Reporter.NAME_EXT_PARAMS, extParams);
        }

        Reporter reporter = reporterFactory.get(rtbAdvertiser);
        if (Objects.isNull(reporter)) {
            log.warn("Cannot found target reporter, rtbAdvertiser: {}", rtbAdvertiser);
            return;
        }


        // The feedback URL is built after ext_params is set and uses the out domain rather than
        // the internal request domain.
        String feedbackUrl = createBxmFeedbackUrl(clickTrackerLog, extParams, rtbMedia);

        try {
            // Exceptions are dropped here; counting and logging happen in ReportMicroMeterAspect
            // around report.
            reporter.report(clickTrackerLog, feedbackUrl);
        } catch (Exception e) {
        }

    }

    /**
     * Builds a COMMON oCpxFeedbackForCommon open-log URI that carries the routing and conversion
     * fields of the click log plus the ext params. putIfNotBlank omits missing values, so the URI
     * holds only the parameters that are present.
     */
    public String createBxmFeedbackUrl(KeyValueMap clickTrackerLog, String extParams, RtbMedia rtbMedia) {
        KeyValueMap map = new KeyValueMap();

        map.setProduction(Production.COMMON);
        map.setMt(Common.Mt.oCpxFeedbackForCommon.original());

        map.putIfNotBlank("bxmmedia", clickTrackerLog.getFirst("bxmmedia"));
        map.putIfNotBlank("bxmadvertiser", clickTrackerLog.getFirst("bxmadvertiser"));
        map.putIfNotBlank("bxmextra", clickTrackerLog.getFirst("bxmextra"));
        map.putIfNotBlank("ocpxVersion", clickTrackerLog.getFirst("ocpxVersion"));
        map.putIfNotBlank("click_id", clickTrackerLog.getFirst("click_id"));
        map.putIfNotBlank("conv_def", clickTrackerLog.getFirst("conv_def"));
        map.putIfNotBlank("conv_ratio", clickTrackerLog.getFirst("conv_ratio"));
        map.putIfNotBlank(Reporter.NAME_EXT_PARAMS, extParams);

        return map.createOpenLogRequestUri(properties.getOpenLogRequestOutDomain());
    }

}
