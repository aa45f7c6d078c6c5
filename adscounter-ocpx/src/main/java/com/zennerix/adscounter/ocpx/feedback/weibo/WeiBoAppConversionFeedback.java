/*
 * Carries device fields from a click through to its later conversion postback. createExtParams
 * runs on the click log and packs imei_md5, oaid_md5, idfa_md5 and company into JSON, then into
 * URL-safe Base64. feedback reads ext_params from the feedback log and decodes it the other way.
 * It copies the same four fields into the log and then sends the request to the WeiBo app
 * integration. The key names in the two methods must stay identical, or the values are lost on the
 * way.
 */
package com.zennerix.adscounter.ocpx.feedback.weibo;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.weibo.WeiBoAppRtbIntegration;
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

/**
 * 微博
 */
@Configuration
public class WeiBoAppConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(WeiBoAppConversionFeedback.class);

    private final WeiBoAppRtbIntegration integration;

    public WeiBoAppConversionFeedback(WeiBoAppRtbIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {

        String extParams = feedbackLog.getFirst("ext_params");

        // A blank or missing ext_params ends the call after the error log, so no request is sent.
        if (StringUtils.isBlank(extParams)) {
            log.error("[WeiBoApp] extParams is null!");
            return;
        }

        // Commons-codec decoding accepts the URL-safe alphabet and the missing padding that
        // createExtParams produces.
        byte[] base64 = Base64.decodeBase64(extParams);

        // Only RtbIntegrationException is caught below, so any exception thrown while parsing the
        // decoded text reaches the caller.
        JSONObject jsonObject = JSONObject
                .parseObject(StringHelper.convert(base64));

        // getString returns null for a key the payload lacks, so that field is added with a null
        // value.
        feedbackLog.add("imei_md5",jsonObject.getString("imei_md5"));
        feedbackLog.add("oaid_md5",jsonObject.getString("oaid_md5"));
        feedbackLog.add("idfa_md5",jsonObject.getString("idfa_md5"));
        feedbackLog.add("company",jsonObject.getString("company"));

        // Integration failures are logged, not propagated, and the call only happens when
        // ext_params was present.
        try {
            integration.doFeedback(FeedbackRequest.builder()
                    .keyValueMap(feedbackLog)
                    .eventType(targetType)
                    .clickId(clickId)
                    .build(), 2);
        } catch (RtbIntegrationException e) {
            // failures are deliberately not propagated
            log.error("[weiboApp] doFeedback: ", e);
        }


    }

    @Override
    public String createExtParams(KeyValueMap clickLog) {
        // The map holds four entries, which fit within the initial capacity of 6.
        Map<String,String> ext = new HashMap<>(6);
        ext.put("imei_md5",clickLog.getFirst("imei_md5"));
        ext.put("oaid_md5",clickLog.getFirst("oaid_md5"));
        ext.put("idfa_md5",clickLog.getFirst("idfa_md5"));
        ext.put("company",clickLog.getFirst("company"));
        // The URL-safe form uses '-' and '_' and drops the '=' padding, so the value can go into a
        // URL without escaping.
        return Base64.encodeBase64URLSafeString(JsonHelper.convert2bytes(ext));

    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.WEIBO_APP;
    }
}
