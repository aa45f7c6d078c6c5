/*
 * Turns overseas conversion feedback events into conversion reports and open-log records. consume
 * reads the bxmid click id and uses it to look up a cached overseas click in Redis. If no click is
 * cached, the log is rewritten as an INADS ad-conversion record and forwarded asynchronously, and
 * nothing else happens. If a click is found, logFill first adds media, advertiser, conversion
 * definition and device fields to the log map taken from the event. Only after that is the event
 * handed to ConversionFeedbackDispatcher, and then a separate COMMON overseas-conversion record is
 * built and sent from the cached click fields.
 */
package com.zennerix.adscounter.ocpx.openlog.listener;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.model.constant.RedisKeyGenerator;
import com.zennerix.adscounter.model.overseas.OverseasClickCache;
import com.zennerix.adscounter.ocpx.common.OcpxProperties;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedbackDispatcher;
import com.zennerix.adscounter.ocpx.openlog.event.OverseasFeedbackEvent;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Common;
import com.zennerix.openlog.sdk.consts.Inads;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OverseasFeedbackEventListener implements EventListener<OverseasFeedbackEvent> {

    private static final Logger log = LoggerFactory.getLogger(OverseasFeedbackEventListener.class);

    /**
     * A second logger on the same class; inadsConversionOpenLogForward writes through this one,
     * while conversionDot uses log.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(OverseasFeedbackEventListener.class);

    private final OcpxProperties properties;
    private final OpenLogClient openLogClient;
    private final JedisFetcher jedisFetcher;
    private final ConversionFeedbackDispatcher conversionFeedbackDispatcher;

    /**
     * Name of the incoming parameter that holds our own click id; its value becomes the suffix of
     * the Redis key for the cached click.
     */
    private static final String CLICK_ID = "bxmid";
    private static final String EVENT_NAME = "event_name";
    private static final String CONVERSION_TYPE = "conversion_type";

    public OverseasFeedbackEventListener(OcpxProperties properties, OpenLogClient openLogClient, JedisFetcher jedisFetcher, ConversionFeedbackDispatcher conversionFeedbackDispatcher) {
        this.properties = properties;
        this.openLogClient = openLogClient;
        this.jedisFetcher = jedisFetcher;
        this.conversionFeedbackDispatcher = conversionFeedbackDispatcher;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(OverseasFeedbackEvent event) {
        KeyValueMap feedback = event.getLog();
        // bxmid 即我们的ccid
        String cashcatClickId = feedback.getFirst(CLICK_ID);

        // The click cache is keyed by our click id, so a feedback whose id was never cached, or
        // whose cache entry is gone, yields null here and takes the forwarding branch.
        OverseasClickCache overseasClickCache = jedisFetcher.fetch(RedisKeyGenerator.hashOverseasClickIdKey(cashcatClickId), OverseasClickCache.class);

        if (Objects.isNull(overseasClickCache)) {
            inadsConversionOpenLogForward(feedback);
            return;
        }

        // logFill must run before dispatch so that the added fields, such as bxmmedia and
        // bxmadvertiser, are already in the map read from the event.
        logFill(feedback, overseasClickCache);
        conversionFeedbackDispatcher.dispatch(event);
        conversionDot(overseasClickCache, feedback, cashcatClickId);
    }


    /**
     * Fills the feedback map in place from the cached click; putIfNotBlank keeps blank cache
     * values from being written as keys.
     */
    void logFill(KeyValueMap feedback, OverseasClickCache overseasClickCache) {
        putConversionTypeIfNecessary(feedback, overseasClickCache.getOfferId());
        feedback.putIfNotBlank("bxmmedia", overseasClickCache.getMedia());
        // The advertiser is always the Overseas type here, whatever the cache holds.
        feedback.putIfNotBlank("bxmadvertiser", RtbAdvertiser.Overseas.getType());
        feedback.putIfNotBlank("refer", overseasClickCache.getReferer());

        String sourceTargetMapping = overseasClickCache.getSourceTargetMapping();
        String convDef;
        // An explicit mapping wins; otherwise the definition is built as sourceType-targetType,
        // for example source "click" and target "install" give "click-install".
        if (StringUtils.isNotBlank(sourceTargetMapping)) {
            convDef = overseasClickCache.getSourceTargetMapping();
        } else {
            convDef = overseasClickCache.getSourceType() + "-" + overseasClickCache.getTargetType();
        }
        feedback.putIfNotBlank("conv_def", convDef);
        feedback.putIfNotBlank("click_id", overseasClickCache.getClickId());
        feedback.putIfNotBlank("gaid", overseasClickCache.getGaid());
    }

    /**
     * Copies the incoming log with deepCopy, naming the p and mt keys, and then sets production to
     * INADS and mt to AdConversion, so the record is filed as an INADS conversion. The request is
     * sent asynchronously to the internal open-log domain with an empty extra map, and the URI is
     * logged only at debug level.
     */
    private void inadsConversionOpenLogForward(KeyValueMap log) {
        KeyValueMap keyValueMap = new KeyValueMap();
        KeyValueMap newLog = log.deepCopy("p", "mt");
        newLog.setProduction(Production.INADS);
        newLog.setMt(Inads.Mt.AdConversion.original());

        String openLogRequestUri = newLog.createOpenLogRequestUri(properties.getOpenLogRequestDomain(), keyValueMap, true);
        openLogClient.asyncRequest(openLogRequestUri);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("overseas forward to inads conversion mt. {}", openLogRequestUri);
        }
    }

    /**
     * Looks up a conversion type for the event name, but only when the event_name parameter is not
     * blank.
     */
    private void putConversionTypeIfNecessary(KeyValueMap feedback, String offerId) {
        String eventName = feedback.getFirst(EVENT_NAME);
        if (StringUtils.isNotBlank(eventName)) {
            // The mapping is one Redis hash whose field is the offer id; Objects.toString turns a
            // null offer id into the field "null". Each field holds a JSON object that maps event
            // names to conversion types, so with {"purchase":"pay"}, event "purchase" yields
            // conversion_type "pay".
            JSONObject eventNameJSONObject = jedisFetcher.hfetch(RedisKeyGenerator.hashEventNameMappingKey(), Objects.toString(offerId), JSONObject.class);
            if (null != eventNameJSONObject) {
                feedback.putIfNotBlank(CONVERSION_TYPE, eventNameJSONObject.getString(eventName));
            }
        }

    }

    /**
     * Builds a fresh COMMON overseas-conversion record from the cached click, stamps it with the
     * current epoch millis and sends it asynchronously. conversion_type is read from the feedback
     * under the Overseas advertiser's transfer-type key, which is not necessarily the
     * conversion_type key that putConversionTypeIfNecessary writes.
     */
    private void conversionDot(OverseasClickCache clickCache, KeyValueMap feedback, String cashcatClickId) {
        KeyValueMap map = new KeyValueMap();
        map.put("p", Production.COMMON.getName());
        map.put("mt", Common.Mt.OverseasConversion.original());
        map.put("site_id", clickCache.getMediaChannel());
        map.put("site_name", clickCache.getMedia());
        map.put("campaign_id", clickCache.getCampaignId());
        map.put("campaign_name", clickCache.getCampaignName());
        map.put("offer_id", clickCache.getOfferId());
        map.put("click_id", clickCache.getClickId());
        map.put("conf_id", clickCache.getConfId());
        map.put("sub_id", clickCache.getSubId());
        map.put("gaid", clickCache.getGaid());
        map.put("time", System.currentTimeMillis());
        map.put(CONVERSION_TYPE, feedback.getFirst(RtbAdvertiser.Overseas.getTransferType()));
        map.put("ccid", cashcatClickId);
        map.put("event_name", feedback.getFirst(EVENT_NAME));
        String openLogRequestUri = map.createOpenLogRequestUri(properties.getOpenLogRequestDomain());
        openLogClient.asyncRequest(openLogRequestUri);
        if (log.isDebugEnabled()) {
            log.debug("overseas conversion dot : {}", openLogRequestUri);
        }
    }
}
