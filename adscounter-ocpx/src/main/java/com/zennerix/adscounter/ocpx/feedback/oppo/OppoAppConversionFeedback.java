/*
 * Carries OPPO app click parameters forward to conversion time and reports conversions through the
 * OPPO OCPX integration. createExtParams packs five click fields into a URL-safe Base64 JSON
 * string, turning any null or still-unreplaced macro placeholder into an empty string. feedback
 * decodes ext_params from the feedback log, copies the same five fields onto that log and sends
 * it. The five keys must match between the two methods, and integration errors are logged, not
 * thrown.
 */
package com.zennerix.adscounter.ocpx.feedback.oppo;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.oppoOcpx.OppoOcpxRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * <p> Description: OppoApp转化监测接口 </p>
 *
 */
@Configuration
public class OppoAppConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(OppoAppConversionFeedback.class);

    private final OppoOcpxRtbIntegration integration;

    public OppoAppConversionFeedback(OppoOcpxRtbIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        JSONObject extParamsJsonObject = new JSONObject();
        String extParams = feedbackLog.getFirst("ext_params");
        // With no ext_params the empty object is kept, so each getString below returns null and
        // all five keys are still added.
        if (StringUtils.isNotBlank(extParams)) {
            //对ExtParams进行base64解码
            byte[] base64 = Base64.decodeBase64(extParams);
            //解码
            extParamsJsonObject = JSONObject.parseObject(StringHelper.convert(base64));
            // parseObject yields null for input such as the text "null", and falling back to an
            // empty object keeps the getString calls below from failing. Malformed JSON throws
            // instead, and that exception is not caught in this method.
            if (Objects.isNull(extParamsJsonObject)) {
                log.warn("[OPPOOCPX] extParams is null!");
                extParamsJsonObject = new JSONObject();
            }
        }
        feedbackLog.add("imei_md5", extParamsJsonObject.getString("imei_md5"));
        feedbackLog.add("oaid", extParamsJsonObject.getString("oaid"));
        feedbackLog.add("ad_id", extParamsJsonObject.getString("ad_id"));
        feedbackLog.add("package", extParamsJsonObject.getString("package"));
        feedbackLog.add("customType", extParamsJsonObject.getString("customType"));
        try {
            integration.doFeedback(FeedbackRequest.builder()
                    .keyValueMap(feedbackLog)
                    .eventType(targetType)
                    .clickId(clickId)
                    .build(), 2);
        } catch (RtbIntegrationException e) {
            log.error("[OPPOOCPX] doFeedback: ", e);
        }
    }

    @Override
    public String createExtParams(KeyValueMap clickLog) {
        Map<String, String> ext = new HashMap<>();
        // 将需要的点击参数保存到extParams中，未替换的宏占位符记为空串
        ext.put("imei_md5", defaultValue(clickLog.getFirst("imei_md5"), "__IMEI__"));
        ext.put("oaid", defaultValue(clickLog.getFirst("oaid"), "__OAID__"));
        ext.put("ad_id", defaultValue(clickLog.getFirst("ad_id"), "__ADID__"));
        ext.put("package", defaultValue(clickLog.getFirst("package"), "__PKG__"));
        ext.put("customType", defaultValue(clickLog.getFirst("customType"), "__CUSTOM__"));
        return Base64.encodeBase64URLSafeString(JsonHelper.convert2bytes(ext));
    }

    private String defaultValue(String data, String placeholder) {
        // For example, an oaid of "__OAID__" becomes "" and so does a null value, while "abc" is
        // kept. Each field is checked only against its own placeholder.
        return Optional.ofNullable(data).filter(s -> !placeholder.equals(s)).orElse("");
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.OPPO_APP;
    }
}
