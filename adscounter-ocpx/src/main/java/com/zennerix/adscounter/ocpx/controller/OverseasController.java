/*
 * Serves a GET click endpoint. It checks that click_id and conf_id are present, loads the
 * advert/media config for conf_id from a Redis hash, and mints a random click id. With that id it
 * caches a click record in Redis, fires an async OpenLog click URI, and redirects to the config's
 * tracking link with placeholders filled in. A failed check or unknown conf_id ends with status
 * 400 before anything is cached or logged. The generated id ties together the cache key, the
 * logged "ccid" and the redirect.
 */
package com.zennerix.adscounter.ocpx.controller;

import com.zennerix.adscounter.model.constant.RedisKeyGenerator;
import com.zennerix.adscounter.model.overseas.OverseasAdvertMediaConfig;
import com.zennerix.adscounter.model.overseas.OverseasClickCache;
import com.zennerix.adscounter.model.overseas.OverseasRequest;
import com.zennerix.adscounter.ocpx.common.OcpxProperties;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Common;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;
import com.zennerix.warcar.id.IdGenerator;
import com.zennerix.warcar.id.random.RandomIdGenerator;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 1. 检查参数, 2. 点击缓存 3. OpenLog点击回传 4. Redirect Tracking Link
 */
@RestController
@RequestMapping("/cashcat")
public class OverseasController {

    private static final Logger log = LoggerFactory.getLogger(OverseasController.class);
    private final JedisFetcher jedisFetcher;
    private final JedisUpdater jedisUpdater;
    private final OcpxProperties properties;
    private final OpenLogClient openLogClient;
    private final IdGenerator idGenerator;
    /**
     * 604800 seconds is seven days, the lifetime of each cached click record.
     */
    private static final Integer CACHE_EXPIRE_TIME_IN_SECOND = 604800;

    public OverseasController(JedisFetcher jedisFetcher
            , JedisUpdater jedisUpdater
            , OcpxProperties properties
            , OpenLogClient openLogClient) {
        this.jedisFetcher = jedisFetcher;
        this.jedisUpdater = jedisUpdater;
        this.properties = properties;
        this.openLogClient = openLogClient;
        // Ids come from a RandomIdGenerator created here rather than injected.
        this.idGenerator = new RandomIdGenerator();
    }

    /**
     * Steps run in order: validate, load config, generate id, cache, log, redirect. The two early
     * returns set only the status and write no body.
     */
    @GetMapping("/page")
    public void api(HttpServletResponse response, HttpServletRequest request, OverseasRequest param) {
        try {
            check(param);
        } catch (IllegalArgumentException e) {
            log.error("check occur: {}", e.getMessage());
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // All configs share one hash, with conf_id as the field.
        OverseasAdvertMediaConfig config = jedisFetcher.hfetch(
                RedisKeyGenerator.hashOverseasConfigKey(), param.getConf_id(), OverseasAdvertMediaConfig.class);
        if (Objects.isNull(config)) {
            log.warn("cannot found config by 'conf_id' !");
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // One id per request; it becomes the cache key suffix, the "ccid" log value and the
        // __CLICK_ID__ substitution.
        String cashcatClickId = idGenerator.next();
        // add click cache
        saveClick(param, request, config, cashcatClickId);
        // send open log
        sendOpenLog(param, config, cashcatClickId);
        String trackingLink = config.getTrackingLink();
        try {
            // A blank tracking link sends no redirect, but the click has already been cached and
            // logged.
            if (StringUtils.isNotBlank(trackingLink)) {
                // String.replace swaps every occurrence. Example:
                // ".../t?c=__CLICK_ID__&g=__GAID__" with id "abc" and no gaid becomes
                // ".../t?c=abc&g=NULL".
                trackingLink = trackingLink.replace("__CLICK_ID__", cashcatClickId)
                        .replace("__SITE_ID__", Optional.ofNullable(param.getSite_id()).orElse("NULL"))
                        .replace("__GAID__", Optional.ofNullable(param.getGaid()).orElse("NULL"));
                response.sendRedirect(trackingLink);
            }
        } catch (IOException e) {
            log.error("redirect occur ex. " + trackingLink, e);
        }
    }

    /**
     * Stored under a key derived from the generated id, so a later lookup needs that id rather
     * than the caller's click_id.
     */
    private void saveClick(OverseasRequest param, HttpServletRequest request, OverseasAdvertMediaConfig config, String cashcatClickId) {
        OverseasClickCache cacheObject = toClickCache(param, request, config);
        jedisUpdater.update(RedisKeyGenerator.hashOverseasClickIdKey(cashcatClickId), cacheObject, CACHE_EXPIRE_TIME_IN_SECOND);
    }

    /**
     * Mixes config and request values. Here site_id takes the config's media channel, while the
     * request's own site_id is used only in the tracking link.
     */
    public void sendOpenLog(OverseasRequest request, OverseasAdvertMediaConfig config, String cashcatClickId) {
        KeyValueMap map = new KeyValueMap();

        map.put("p", Production.COMMON.getName());
        map.put("mt", Common.Mt.OverseasClick.original());
        map.put("site_id", config.getMediaChannel());
        map.put("site_name", config.getMedia());
        map.put("campaign_id", request.getCampaign_id());
        map.put("campaign_name", request.getCampaign_name());
        map.put("offer_id", config.getAdvertId());
        map.put("click_id", request.getClick_id());
        // Time of sending in epoch milliseconds, not of the original click.
        map.put("time", System.currentTimeMillis());
        map.put("conf_id", config.getId());
        map.put("sub_id", request.getSub_id());
        map.put("gaid", request.getGaid());
        map.put("ccid", cashcatClickId);

        // The URI is built against the configured domain and sent asynchronously. The handler
        // neither waits for it nor checks its result.
        String openLogRequestUri = map.createOpenLogRequestUri(properties.getOpenLogRequestDomain());
        openLogClient.asyncRequest(openLogRequestUri);
        if (log.isDebugEnabled()) {
            log.debug("overseas click dot : {}", openLogRequestUri);
        }
    }

    /**
     * checkArgument throws IllegalArgumentException carrying the message, which api catches.
     * click_id is checked first, so a request missing both reports click_id.
     */
    private void check(OverseasRequest param) {
        Preconditions.checkArgument(
                StringUtils.isNotBlank(param.getClick_id()), "'click_id' cannot be blank"
        );
        Preconditions.checkArgument(
                StringUtils.isNotBlank(param.getConf_id()), "'conf_id' cannot be blank"
        );
    }

    /**
     * Objects.toString turns a null advertId into the string "null". The referer stored is this
     * request's own URL.
     */
    private OverseasClickCache toClickCache(OverseasRequest param, HttpServletRequest request, OverseasAdvertMediaConfig config) {
        return OverseasClickCache.builder()
                .clickId(param.getClick_id())
                .media(config.getMedia())
                .mediaChannel(config.getMediaChannel())
                .gaid(param.getGaid())
                .sourceType(config.getSourceType())
                .targetType(config.getTargetType())
                .sourceTargetMapping(config.getSourceTargetMapping())
                .referer(makeUrl(request))
                .confId(param.getConf_id())
                .campaignId(param.getCampaign_id())
                .campaignName(param.getCampaign_name())
                .subId(param.getSub_id())
                .offerId(Objects.toString(config.getAdvertId()))
                .build();
    }

    /**
     * Rebuilds the incoming URL with its query string appended after "?".
     */
    public static String makeUrl(HttpServletRequest request) {
        return request.getRequestURL().toString() + "?" + request.getQueryString();
    }

}
