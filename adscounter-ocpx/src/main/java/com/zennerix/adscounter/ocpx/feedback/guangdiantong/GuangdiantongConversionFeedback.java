/*
 * Prepares click logs for the Guangdiantong media and later reports conversions back to it. At
 * click time, update rewrites click_id into a URL-encoded Base64 form and createExtParams packs
 * device identifiers into a URL-safe Base64 JSON string. At conversion time, feedback reverses the
 * click id into a callback URL, reads one device identifier out of ext_params, and POSTs a
 * one-action JSON report built from the nested GdtRequest, Action and UserId builders. All
 * feedback calls on an instance share the single pooled HttpClient.
 */
package com.zennerix.adscounter.ocpx.feedback.guangdiantong;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.utils.HttpClientUtils;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.StringHelper;
import com.zennerix.warcar.utils.UrlHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@Configuration
public class GuangdiantongConversionFeedback implements ConversionFeedback {

    public static final String DEVICE_OS_TYPE = "device_os_type";
    /**
     * Created once per instance and reused by every feedback call; the meaning of each numeric
     * argument is defined by HttpClientUtils.
     */
    private final HttpClient httpClient = HttpClientUtils.createHttpClient(50, 100, 1000, 500, 1000);
    private static final String START_APP = "START_APP";

    @Override
    public void update(KeyValueMap clickLog) {
        // The value is copied into x_os only when non-blank, so a blank OS type never overwrites
        // an existing x_os.
        String os = clickLog.getFirst(DEVICE_OS_TYPE);
        if (StringUtils.isNotBlank(os)) {
            clickLog.put("x_os", os);
        }
        String click_id = clickLog.getFirst("click_id");
        if (StringUtils.isNotBlank(click_id)) {
            // The raw click id is Base64-encoded and then URL-encoded so it can travel as a query
            // value; feedback undoes this in reverse order. getBytes uses the platform default
            // charset.
            click_id = UrlHelper.urlEncode(Base64.encodeBase64String(click_id.getBytes()));
            clickLog.put("click_id", click_id);
        }
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        // URL-decoding and then Base64-decoding the click id gives the callback URL; if the result
        // is blank, no request is sent.
        String feedbackUrl_base64 = UrlHelper.urlDecode(clickId);
        String feedbackUrl = new String(Base64.decodeBase64(feedbackUrl_base64));
        if (StringUtils.isBlank(feedbackUrl)) {
            return;
        }
        // The decoded text is URL-decoded once more before it is parsed into the request URL.
        String url = UriComponentsBuilder.fromUriString(UrlHelper.urlDecode(feedbackUrl)).build().toString();

        JSONObject extParamsJsonObject = new JSONObject();
        String extParams = feedbackLog.getFirst("ext_params");
        if (StringUtils.isNotBlank(extParams)) {
            // Commons-codec decodeBase64 accepts the URL-safe alphabet that createExtParams emits
            // as well as the standard one.
            byte[] base64 = Base64.decodeBase64(extParams);
            extParamsJsonObject = JSONObject.parseObject(StringHelper.convert(base64));

            // parseObject can yield null, for example on empty text. The empty-object fallback
            // lets the getString calls below return null instead of throwing.
            if (Objects.isNull(extParamsJsonObject)) {
                log.warn("[guangdiantong] extParams is null!");
                extParamsJsonObject = new JSONObject();
            }
        }
        String oaid = extParamsJsonObject.getString("oaid");
        String imeiMd5 = extParamsJsonObject.getString("imei_md5");
        String idfaMd5 = extParamsJsonObject.getString("idfa_md5");
        String androidIdMd5 = extParamsJsonObject.getString("androidid_md5");
        String os =  extParamsJsonObject.getString(DEVICE_OS_TYPE);
        // Only the exact lowercase value "ios" counts as iOS.
        boolean isIos = Objects.equals(os,"ios");

        // Only one identifier is sent, in priority order: imei_md5, then idfa_md5 but only on iOS,
        // then oaid, then androidid_md5. An iOS log carrying both imei_md5 and idfa_md5 sends
        // hash_imei. With none present, every UserId field stays null.
        UserId.UserIdBuilder userIdBuilder = UserId.builder();
        if (StringUtils.isNotBlank(imeiMd5)) {
            userIdBuilder.hash_imei(imeiMd5);
        } else if(StringUtils.isNotBlank(idfaMd5) && isIos) {
            userIdBuilder.hash_idfa(idfaMd5);
        } else if (StringUtils.isNotBlank(oaid)) {
            userIdBuilder.oaid(oaid);
        } else if (StringUtils.isNotBlank(androidIdMd5)) {
            userIdBuilder.hash_android_id(androidIdMd5);
        }

        // action_param stays null for every target type except START_APP, which reports
        // length_of_stay 1.
        Map<String, Object> actionParam = null;
        if (START_APP.equals(targetType)) {
            actionParam = new HashMap<String, Object>() {
                {
                    put("length_of_stay", 1);
                }
            };
        }
        List<Action> actions = Lists.newArrayList(Action.builder()
                .action_type(targetType).user_id(userIdBuilder.build())
                .action_param(actionParam).build());

        GdtRequest gdtRequest = GdtRequest.builder().actions(actions).build();
        String entity = JsonHelper.convert(gdtRequest);
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));
        post.addHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
        try {
            // The response body is read into a string only for logging; the HTTP status code is
            // not checked.
            HttpResponse httpResponse = httpClient.execute(post);
            log.info("[guangdiantong] ocpx conversion success - url: {} - requestJson: {} - response: {} ",
                    url, entity, EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // IOException is logged and swallowed, so the caller gets no signal that the report
            // failed.
            log.error("execute: ", e);
        } finally {
            // Runs on both success and failure, returning the connection to the shared client's
            // pool.
            post.releaseConnection();
        }
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.GUANGDIANTONG;
    }

    @Data
    @AllArgsConstructor
    @Builder
    private static class GdtRequest {
        private List<Action> actions;
    }

    @Data
    @AllArgsConstructor
    @Builder
    private static class Action {
        private String action_type;
        private Map<String, Object> action_param;
        private UserId user_id;
    }

    @Data
    @AllArgsConstructor
    @Builder
    private static class UserId {
        private String hash_imei;
        private String hash_idfa;
        private String hash_android_id;
        private String hash_mac;
        private String oaid;
    }

    @Override
    public String createExtParams(KeyValueMap clickLog) {
        // The key names match the ones feedback reads. The raw imei, idfa and androidid values are
        // stored, but feedback uses only the hashed ids, oaid and the OS type.
        Map<String, String> ext = Maps.newHashMap();
        ext.put("oaid", clickLog.getFirst("oaid"));
        ext.put("imei", clickLog.getFirst("imei"));
        ext.put("imei_md5", clickLog.getFirst("imei_md5"));
        ext.put("idfa", clickLog.getFirst("idfa"));
        ext.put("idfa_md5", clickLog.getFirst("idfa_md5"));
        ext.put("androidid", clickLog.getFirst("androidid"));
        ext.put("androidid_md5", clickLog.getFirst("androidid_md5"));
        ext.put(DEVICE_OS_TYPE, clickLog.getFirst(DEVICE_OS_TYPE));
        // The URL-safe variant avoids '+', '/' and padding, so the result can sit in a URL without
        // escaping.
        return Base64.encodeBase64URLSafeString(JsonHelper.convert2bytes(ext));
    }

    /**
     * Manual run: builds ext_params from a single imei_md5, then sends a real POST to the callback
     * URL encoded in the sample click id, with hash_imei as the user id.
     */
    public static void main(String[] args) {
        GuangdiantongConversionFeedback guangdiantongConversionFeedback = new GuangdiantongConversionFeedback();
        KeyValueMap keyValueMap = new KeyValueMap();
        String clickId = "aHR0cCUzQSUyRiUyRnRyYWNraW5nLmUucXEuY29tJTJGY29udiUzRmNiJTNEQkVBYzE5LXFkZ05GUnlwa1JjN0ZhWGw5VW91MV9zeGlaYzY1RzFxdjdTSSUyNTNEJTI2Y29udl9pZCUzRDg0OTAzNjY%3D";
        String targetType = "ACTIVATE_APP";
        keyValueMap.put("imei_md5", "f9efca36a3c30e1cf28170d86ecbf5e9");
        String extParams = guangdiantongConversionFeedback.createExtParams(keyValueMap);
        keyValueMap.set("ext_params", extParams);
        guangdiantongConversionFeedback.feedback(keyValueMap, clickId, targetType);
    }

}
