/*
 * Carries seven click fields (cid, sid, stime, os, idfa, mac, imei) from a click through to the
 * WiFi OCPX conversion postback. createExtParams reads these fields from the click log, serialises
 * them to JSON and encodes the result as URL-safe Base64. feedback decodes ext_params and puts
 * each field back into the feedback log under the same key. Only after that does it send the
 * request to the integration, which therefore sees the click values next to the conversion data.
 * The key list must match in both methods.
 */
package com.zennerix.adscounter.ocpx.feedback.wifi;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.wifiocpx.WifiOcpxRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WifiConversionFeedback implements ConversionFeedback {
    private static final Logger log = LoggerFactory.getLogger(WifiConversionFeedback.class);

    private final WifiOcpxRtbIntegration integration;

    public WifiConversionFeedback(WifiOcpxRtbIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        String extParams = feedbackLog.getFirst("ext_params");
        // With no ext_params, the method logs a warning and returns before any request is built.
        if(StringUtils.isBlank(extParams)) {
            log.warn("wifi Cannot found extParams");
            return;
        }

        byte[] base64 = Base64.decodeBase64(extParams);
        // Commons-codec decoding accepts the URL-safe, unpadded output of createExtParams. Only
        // RtbIntegrationException is caught later, so a parse failure here reaches the caller.
        JSONObject jsonObject = JSONObject.parseObject(StringHelper.convert(base64));
        // getString returns null for a key missing from the payload, so that field is put with a
        // null value.
        feedbackLog.put("cid", jsonObject.getString("cid"));
        feedbackLog.put("sid", jsonObject.getString("sid"));
        feedbackLog.put("stime", jsonObject.getString("stime"));
        feedbackLog.put("os", jsonObject.getString("os"));
        feedbackLog.put("idfa", jsonObject.getString("idfa"));
        feedbackLog.put("mac", jsonObject.getString("mac"));
        feedbackLog.put("imei", jsonObject.getString("imei"));

        // Integration failures are logged, not propagated, so the caller never sees a failed
        // postback.
        try {
            integration.doFeedback(FeedbackRequest.builder()
                    .keyValueMap(feedbackLog)
                    .eventType(targetType)
                    .clickId(clickId)
                    .build(), 2);
        } catch (RtbIntegrationException e) {
            // failures are deliberately not propagated
            log.error("[wifi] doFeedback: ", e);
        }
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.WIFI;
    }

    @Override
    public String createExtParams(KeyValueMap clickLog) {
        // With a capacity of 10, HashMap allocates a 16-slot table whose threshold is 12, so the
        // seven puts never cause a resize.
        Map<String, String> ext = new HashMap<>(10);
        ext.put("cid", clickLog.getFirst("cid"));
        ext.put("sid", clickLog.getFirst("sid"));
        ext.put("stime", clickLog.getFirst("stime"));
        ext.put("os", clickLog.getFirst("os"));
        ext.put("idfa", clickLog.getFirst("idfa"));
        ext.put("mac", clickLog.getFirst("mac"));
        ext.put("imei", clickLog.getFirst("imei"));
        // URL-safe Base64 without padding, which decodeBase64 in feedback reads back.
        return Base64.encodeBase64URLSafeString(JsonHelper.convert2bytes(ext));
    }
}
