package com.zennerix.adscounter.pdd.query.service;

import com.zennerix.adscounter.pdd.query.config.ConversionProperties;
import com.zennerix.adscounter.pdd.query.enums.OrderStatusEnum;
import com.zennerix.adscounter.pdd.query.model.PddListResponseVo;
import com.zennerix.adscounter.pdd.query.model.PddOrderResponseVo;
import com.zennerix.adscounter.pdd.query.model.PddResponseVo;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Inads;
import com.zennerix.warcar.utils.JsonHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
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
import org.springframework.stereotype.Service;

/**
 * 拉取多多进宝增量订单，按订单状态发送转化日志
 */
@Service
public class RtbOrderService {

    private static final Logger log = LoggerFactory.getLogger(RtbOrderService.class);

    private static final String API_TYPE = "pdd.ddk.order.list.increment.get";

    private static final int PAGE_SIZE = 100;

    private final ConversionProperties conversionProperties;

    private final OpenLogClient openLogClient;

    private final CloseableHttpClient httpClient = HttpClientBuilder.create()
            .setDefaultRequestConfig(RequestConfig.custom()
                    .setSocketTimeout(5000)
                    .setConnectionRequestTimeout(3000)
                    .setConnectTimeout(10000).build())
            .build();

    public RtbOrderService(ConversionProperties conversionProperties, OpenLogClient openLogClient) {
        this.conversionProperties = conversionProperties;
        this.openLogClient = openLogClient;
    }

    /**
     * 查询最近 pddLookBackMinutes 分钟内更新的订单，逐页直到 total_count
     */
    public void queryOrderReport() {
        long endTime = System.currentTimeMillis() / 1000;
        long startTime = endTime - conversionProperties.getPddLookBackMinutes() * 60L;
        int fetched = 0;
        for (int page = 1; ; page++) {
            PddListResponseVo list = queryPage(startTime, endTime, page);
            if (list == null || list.getOrder_list() == null || list.getOrder_list().isEmpty()) {
                return;
            }
            list.getOrder_list().forEach(this::sendConversion);
            fetched += list.getOrder_list().size();
            if (list.getTotal_count() == null || fetched >= list.getTotal_count()) {
                return;
            }
        }
    }

    private PddListResponseVo queryPage(long startTime, long endTime, int page) {
        Map<String, String> params = new TreeMap<>();
        params.put("type", API_TYPE);
        params.put("client_id", conversionProperties.getPddClientId());
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("data_type", "JSON");
        params.put("start_update_time", String.valueOf(startTime));
        params.put("end_update_time", String.valueOf(endTime));
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(PAGE_SIZE));
        params.put("return_count", "true");
        params.put("sign", sign(params, conversionProperties.getPddClientSecret()));

        List<NameValuePair> form = new ArrayList<>();
        params.forEach((name, value) -> form.add(new BasicNameValuePair(name, value)));
        HttpPost post = new HttpPost(conversionProperties.getPddUrl());
        post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
        try (CloseableHttpResponse response = httpClient.execute(post)) {
            String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            PddResponseVo responseVo = JsonHelper.convert(body, PddResponseVo.class);
            if (responseVo == null || Objects.nonNull(responseVo.getError_response())) {
                log.error("pdd order list error, page {}: {}", page, body);
                return null;
            }
            return responseVo.getOrder_list_get_response();
        } catch (IOException e) {
            log.error("pdd order list request failed, page {}", page, e);
            return null;
        }
    }

    /**
     * MD5(secret + 按参数名排序的 key+value + secret)，大写
     */
    static String sign(Map<String, String> sortedParams, String secret) {
        StringBuilder sb = new StringBuilder(secret);
        sortedParams.forEach((name, value) -> sb.append(name).append(value));
        sb.append(secret);
        return DigestUtils.md5Hex(sb.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    /**
     * 带 bxmId（custom_parameters）的订单：已支付 5，确认收货 6，已结算 7；其余状态不发送
     */
    private void sendConversion(PddOrderResponseVo order) {
        String bxmId = order.getCustom_parameters();
        Integer conversionType = conversionType(order.getOrder_status());
        if (StringUtils.isBlank(bxmId) || conversionType == null) {
            return;
        }
        KeyValueMap map = new KeyValueMap();
        map.setProduction(Production.INADS);
        map.setMt(Inads.Mt.AdConversion.original());
        map.put("bxmid", bxmId);
        map.put("conversion_type", conversionType);
        String url = map.createOpenLogRequestUri(conversionProperties.getOpenLogDomain());
        openLogClient.asyncRequest(url, fallback ->
                log.error("Send openLog fail url:{}", fallback.getUrl(), fallback.getException()));
        log.info("pdd order {} send openlog: {}", order.getOrder_sn(), url);
    }

    private static Integer conversionType(Integer orderStatus) {
        if (OrderStatusEnum.PAID_FOR.getType().equals(orderStatus)) {
            return 5;
        }
        if (OrderStatusEnum.CONFIRM_GOODS.getType().equals(orderStatus)) {
            return 6;
        }
        if (OrderStatusEnum.SETTLED.getType().equals(orderStatus)) {
            return 7;
        }
        return null;
    }
}
