/*
 * Carries three click values (source_music, appkey and appsecret) from click time to feedback time
 * inside ext_params, and cleans device ids on the click log. createExtParams turns the three
 * values into JSON and encodes that as URL-safe Base64. feedback decodes ext_params back, adds the
 * three values to the feedback log and sends it through CloudMusicRtbIntegration. A blank
 * ext_params, or one that decodes to empty text, leaves the three values null instead of failing.
 */
package com.zennerix.adscounter.ocpx.feedback.cloudmusic;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.cloudmusic.CloudMusicRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * @see CloudMusicRtbIntegration CloudMusicRtbIntegration
 */
@Configuration
public class CloudMusicFeedback implements ConversionFeedback {
    private static final Logger log = LoggerFactory.getLogger(CloudMusicFeedback.class);
    /**
     * The same three keys name the click log fields, the JSON entries and the feedback log
     * entries, so the values line up at each step.
     */
    private static final String SOURCE = "source_music";
    private static final String APP_KEY = "appkey";
    private static final String APP_SECRET = "appsecret";

    private final CloudMusicRtbIntegration rtbIntegration;

    public CloudMusicFeedback(final CloudMusicRtbIntegration rtbIntegration) {
        this.rtbIntegration = rtbIntegration;
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        JSONObject extParamsJsonObject = new JSONObject();
        String extParams = feedbackLog.getFirst("ext_params");
        if (StringUtils.isNotBlank(extParams)) {
            // decodeBase64 accepts the URL-safe alphabet written by createExtParams. A blank
            // ext_params skips decoding and keeps the empty object.
            byte[] base64 = Base64.decodeBase64(extParams);
            extParamsJsonObject = JSONObject.parseObject(StringHelper.convert(base64));
            // parseObject returns null for empty text, for example when the decoded bytes are
            // empty. The fallback object keeps the getString calls below from failing.
            if (Objects.isNull(extParamsJsonObject)) {
                log.warn("[cloudMusic] extParams is null!");
                extParamsJsonObject = new JSONObject();
            }
        }

        // add appends under each key. A key absent from the JSON adds null.
        feedbackLog.add(SOURCE, extParamsJsonObject.getString(SOURCE));
        feedbackLog.add(APP_KEY, extParamsJsonObject.getString(APP_KEY));
        feedbackLog.add(APP_SECRET, extParamsJsonObject.getString(APP_SECRET));
        try {
            // Any RtbIntegrationException is logged below and not rethrown, so the dispatcher sees
            // a normal return.
            rtbIntegration.doFeedback(
                    FeedbackRequest.builder()
                            .keyValueMap(feedbackLog)
                            .eventType(targetType)
                            .clickId(clickId)
                            .build()
                    , 2);
        } catch (RtbIntegrationException e) {
            log.error("[cloudMusic] doFeedback: ", e);
        }
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.CLOUDMUSIC;
    }

    /**
     * For source_music s, appkey k and appsecret x, the result is the unpadded URL-safe Base64 of
     * the JSON of those three entries. feedback reverses this.
     */
    @Override
    public String createExtParams(KeyValueMap clickLog) {
        Map<String, String> ext = new HashMap<>();
        ext.put(SOURCE, clickLog.getFirst(SOURCE));
        ext.put(APP_KEY, clickLog.getFirst(APP_KEY));
        ext.put(APP_SECRET, clickLog.getFirst(APP_SECRET));
        return Base64.encodeBase64URLSafeString(JsonHelper.convert2bytes(ext));
    }

    /**
     * Runs on the click log. Each device-id key whose first value is blank, or the literal text
     * null, is removed, so idfa=null disappears while a real idfa stays.
     */
    @Override
    public void update(KeyValueMap clickLog) {
        // 移除空设备号，并将 android_id 复制为 androidid
        if (isBlank(clickLog.getFirst("idfa_md5"))) {
            clickLog.remove("idfa_md5");
        }
        if (isBlank(clickLog.getFirst("oaid"))) {
            clickLog.remove("oaid");
        }
        if (isBlank(clickLog.getFirst("imei"))) {
            clickLog.remove("imei");
        }
        if (isBlank(clickLog.getFirst("idfa"))) {
            clickLog.remove("idfa");
        }
        // put replaces any androidid already in the log, and android_id itself is kept.
        if (!isBlank(clickLog.getFirst("android_id"))) {
            clickLog.put("androidid", clickLog.getFirst("android_id"));
        }

        if (isBlank(clickLog.getFirst("imei_md5"))) {
            clickLog.remove("imei_md5");
        }
        if (isBlank(clickLog.getFirst("oaid_md5"))) {
            clickLog.remove("oaid_md5");
        }
    }

    /**
     * Besides null, empty and whitespace-only input, the literal text null also counts as blank
     * here.
     */
    private boolean isBlank(String device) {
        return StringUtils.isBlank(device) || "null".equals(device);
    }


}
