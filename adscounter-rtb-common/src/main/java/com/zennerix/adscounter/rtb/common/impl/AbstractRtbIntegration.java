package com.zennerix.adscounter.rtb.common.impl;

import com.alibaba.fastjson.JSON;
import com.zennerix.adscounter.rtb.common.FailType;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.RtbProperties;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackResponse;
import com.zennerix.adscounter.rtb.common.utils.HttpClientUtils;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.UrlHelper;
import com.zennerix.warcar.utils.http.OkHttpUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sends a media's conversion callback as a GET: the callback address with the media's parameters.
 */
@Slf4j
public abstract class AbstractRtbIntegration implements RtbIntegration {

    private final HttpClient httpClient = HttpClientUtils.createHttpClient(100, 100, 2000, 2000, 2000);

    private final Rtb rtb;

    private final String[] logKeys;

    @Setter(onMethod_ = {@Autowired})
    private RtbProperties properties;

    /**
     * @param logKeys the log's keys the media takes as parameters
     */
    protected AbstractRtbIntegration(Rtb rtb, String... logKeys) {
        this.rtb = rtb;
        this.logKeys = logKeys;
    }

    @Override
    public Rtb rtb() {
        return rtb;
    }

    /**
     * The callback address: the referrer's callback parameter, else the log's callback, else the
     * media's feedback-urls setting.
     */
    protected String callbackUrl(FeedbackRequest request) throws RtbIntegrationException {
        // The referrer's callback wins over the log's; the setting is used only when both are
        // blank.
        String callback = UrlHelper.getFirstValueOfParamName(request.getReferrer(), "callback");
        if (StringUtils.isBlank(callback)) {
            callback = callbackOf(request.getKeyValueMap());
        }
        return StringUtils.isBlank(callback) ? feedbackUrl() : callback;
    }

    /**
     * The media's address from the feedback-urls setting.
     */
    protected String feedbackUrl() {
        // Null for a media with no entry; doFeedback then fails with InvalidRequest.
        return properties.getFeedbackUrls().get(rtb());
    }

    /**
     * The parameters appended to the callback: the event type, and the log's values of the logKeys.
     */
    protected Map<String, Object> params(FeedbackRequest request) {
        // Insertion order is kept: event_type first, then the logKeys in the order given.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("event_type", request.getEventType());
        for (String key : logKeys) {
            params.put(key, request.getKeyValueMap().getFirst(key));
        }
        return params;
    }

    @Override
    public FeedbackResponse doFeedback(FeedbackRequest request) throws RtbIntegrationException {
        HttpGet get = null;
        try {
            String callback = callbackUrl(request);
            if (StringUtils.isBlank(callback)) {
                throw new RtbIntegrationException(FailType.InvalidRequest, rtb() + " callback address not found");
            }
            get = new HttpGet(OkHttpUtils.appendParams(callback, params(request)));
            HttpResponse response = httpClient.execute(get);
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            log.info("{} feedback - url: {} - status: {} - response: {}", rtb(), get.getURI(), status, body);
            // Any status other than 200 fails, even with a body.
            if (status != HttpStatus.SC_OK) {
                throw new RtbIntegrationException(FailType.ScNotOk, rtb() + " answered " + status + ": " + body);
            }
            // A 200 with a blank body also fails.
            if (StringUtils.isBlank(body)) {
                throw new RtbIntegrationException(FailType.ResponseIsNull, rtb() + " answered no body");
            }
            return FeedbackResponse.ofSuccess();
        } catch (IOException e) {
            throw new RtbIntegrationException(FailType.IoException, e);
        } catch (RuntimeException e) {
            throw new RtbIntegrationException(FailType.OtherException, e);
        } finally {
            if (get != null) {
                // Runs on every path, so the connection goes back to the client even after a
                // failure.
                get.releaseConnection();
            }
        }
    }

    /**
     * The log's callback: its callback key, else the callback in its ext JSON; null when there is none.
     */
    protected static String callbackOf(KeyValueMap keyValueMap) {
        String callback = keyValueMap == null ? null : keyValueMap.getFirst("callback");
        String ext = keyValueMap == null ? null : keyValueMap.getFirst("ext");
        // The callback key wins. Without an ext, the callback key's value is returned, null or
        // blank as it is.
        if (StringUtils.isNotBlank(callback) || StringUtils.isBlank(ext)) {
            return callback;
        }
        try {
            // An ext that is not a JSON object gives null with a warning, not an error.
            return JSON.parseObject(ext).getString("callback");
        } catch (RuntimeException e) {
            log.warn("parseObject: {}", e.getMessage());
            return null;
        }
    }
}
