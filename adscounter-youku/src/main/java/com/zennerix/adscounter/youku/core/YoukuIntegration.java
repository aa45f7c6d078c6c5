package com.zennerix.adscounter.youku.core;

import com.zennerix.adscounter.youku.configure.Properties;
import com.zennerix.adscounter.youku.model.OrderDto;
import com.zennerix.warcar.utils.JsonHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 优酷权益发放接口
 */
@Component
public class YoukuIntegration {

    private static final Logger log = LoggerFactory.getLogger(YoukuIntegration.class);

    private final Properties properties;

    /**
     * A single client serves every call of this bean. It allows 3 s to connect, 3 s to get a
     * pooled connection and 5 s between bytes read.
     */
    private final CloseableHttpClient httpClient = HttpClientBuilder.create()
            .setDefaultRequestConfig(RequestConfig.custom()
                    .setSocketTimeout(5000)
                    .setConnectionRequestTimeout(3000)
                    .setConnectTimeout(3000).build())
            .build();

    public YoukuIntegration(Properties properties) {
        this.properties = properties;
    }

    /**
     * 提交权益订单
     *
     * @return 发放结果；调用失败时为 null
     */
    public ResResult submit(String orderId, OrderDto orderDto) {
        HttpPost post = new HttpPost(properties.getUrl());
        // The fields are sent form-encoded as UTF-8.
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(
                new BasicNameValuePair("orderId", orderId),
                new BasicNameValuePair("mobile", orderDto.getMobile()),
                new BasicNameValuePair("activityType", String.valueOf(orderDto.getYoukuActivityType()))),
                StandardCharsets.UTF_8));
        // try-with-resources returns the connection to the client after every call, including
        // errors.
        try (CloseableHttpResponse response = httpClient.execute(post)) {
            // The body is read before the status check so that a non-200 answer can be logged with
            // its content.
            String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // Any status other than 200 gives null, including other 2xx codes.
            if (response.getStatusLine().getStatusCode() != 200) {
                log.error("youku submit order {} answered {}: {}", orderId, response.getStatusLine().getStatusCode(), body);
                return null;
            }
            return JsonHelper.convert(body, ResResult.class);
        } catch (Exception e) {
            log.error("youku submit order {} failed", orderId, e);
            return null;
        }
    }
}
