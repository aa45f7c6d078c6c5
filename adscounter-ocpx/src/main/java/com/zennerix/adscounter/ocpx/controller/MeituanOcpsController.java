/*
 * Handles a conversion callback that carries an encrypted device id. The id is used to load a
 * click log cached in Redis; the log is tagged with a transfer-type entry plus the request's
 * direct and quantity values, then dispatched as a conversion feedback event. A blank id or a
 * cache miss makes getClickLog throw NullPointerException, which callback answers with errcode "1"
 * and the exception's message; otherwise it answers errcode "0".
 */
package com.zennerix.adscounter.ocpx.controller;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.constant.OcpxKeyGenerator;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedbackDispatcher;
import com.zennerix.adscounter.ocpx.openlog.event.ConversionFeedbackEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;

import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 美团OCPS转化回调
 */
@RestController
@RequestMapping("/meituan_ocps")
public class MeituanOcpsController {
    private static final Logger log = LoggerFactory.getLogger(MeituanOcpsController.class);

    private final JedisFetcher jedisFetcher;
    private final ConversionFeedbackDispatcher dispatcher;

    public MeituanOcpsController(JedisFetcher jedisFetcher, ConversionFeedbackDispatcher dispatcher) {
        this.jedisFetcher = jedisFetcher;
        this.dispatcher = dispatcher;
    }

    /**
     * Written under the MeiTuanOcps transfer-type key on every successful callback.
     */
    public static final String DEFAULT_EVENT_TYPE = "1";

    /**
     * Only NullPointerException is caught, which getClickLog uses for both lookup failures. The
     * dispatcher receives the click log only after the three extra entries are added, so the event
     * carries the callback's direct and quantity values.
     */
    @PostMapping("/callback")
    public MeituanOcpsResponse callback(@RequestBody MeituanOcpsRequest meituanOcpsRequest) {
        KeyValueMap clickLog;
        try {
            clickLog = getClickLog(meituanOcpsRequest);
        } catch (NullPointerException e) {
            log.warn("meituan ocps cannot find click by {}", JSONObject.toJSONString(meituanOcpsRequest));
            return MeituanOcpsResponse.fail(e.getMessage());
        }
        // The key name comes from the MeiTuanOcps advertiser constant, while the value is fixed.
        clickLog.put(RtbAdvertiser.MeiTuanOcps.getTransferType(), DEFAULT_EVENT_TYPE);
        clickLog.put("direct", meituanOcpsRequest.getDirect());
        clickLog.put("quantity", meituanOcpsRequest.getQuantity());
        dispatcher.dispatch(new ConversionFeedbackEvent(this, clickLog));
        return MeituanOcpsResponse.success();
    }

    /**
     * A blank device id fails before Redis is queried. Each failure throws a NullPointerException
     * whose message becomes errmsg in the response.
     */
    private KeyValueMap getClickLog(MeituanOcpsRequest meituanOcpsRequest) {
        String deviceId = meituanOcpsRequest.getEncryptionDeviceId();
        if (StringUtils.isBlank(deviceId)) {
            log.warn("[meituan ocps] deviceId required.");
            throw new NullPointerException("encryptionDeviceId not found");
        }
        // The cache key is derived from the device id exactly as received, with no decoding. The
        // fetch returns null when nothing is stored under it.
        KeyValueMap clickLog = jedisFetcher.fetch(OcpxKeyGenerator.stringMeituanOcpsCache(deviceId), KeyValueMap.class);
        if (Objects.isNull(clickLog)) {
            log.warn("[meituan ocps]Cannot find click by deviceId - {}", deviceId);
            throw new NullPointerException("click not found");
        }
        return clickLog;
    }

    /**
     * Bound from the JSON POST body, and chained setters return the instance.
     */
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    @Accessors(chain = true)
    public static class MeituanOcpsRequest {
        private String encryptionDeviceId;
        private String quantity;
        private String direct;
    }

    @Setter
    @Getter
    @ToString
    @EqualsAndHashCode
    @Accessors(chain = true)
    public static class MeituanOcpsResponse {
        /**
         * 0为正常，其他代表报错
         */
        private String errcode;
        private String errmsg;

        /**
         * errmsg stays null on success.
         */
        public static MeituanOcpsResponse success() {
            return new MeituanOcpsResponse().setErrcode("0");
        }

        public static MeituanOcpsResponse fail(String errmsg) {
            return new MeituanOcpsResponse().setErrcode("1").setErrmsg(errmsg);
        }
    }
}
