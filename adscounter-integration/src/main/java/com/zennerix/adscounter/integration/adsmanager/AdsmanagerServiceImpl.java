package com.zennerix.adscounter.integration.adsmanager;

import com.zennerix.adscounter.integration.utils.HttpClientUtils;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.response.ResultModel;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Sends to the adsmanager server (setting integration.adsmanager.url); only addTicketCostLog has a
 * caller, the other calls are not supported.
 */
@Slf4j
@Service
public class AdsmanagerServiceImpl implements AdsmanagerService {

    /**
     * One client serves every call of this bean and is never closed here.
     */
    private final HttpClient httpClient = HttpClientUtils.createHttpClient(50, 50, 1000, 1000, 2000);

    private final String url;

    public AdsmanagerServiceImpl(@Value("${integration.adsmanager.url}") String url) {
        this.url = url;
    }

    @Override
    public boolean updateAdTicket(BigInteger adId, byte hours, int number) {
        throw new UnsupportedOperationException();
    }

    /**
     * Posts the cost log as a form; true when the server answers a successful result.
     */
    @Override
    public boolean addTicketCostLog(BigInteger ticketId, double cost, double price, String comment, Long userId) {
        // The path is appended as is. A configured url ending in "/" produces a double slash.
        HttpPost post = new HttpPost(url + "/ticket/cost-log");
        // Null ticketId, comment or userId are sent as empty strings rather than "null". Doubles
        // use Java formatting, so 10000000.0 is sent as "1.0E7".
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(
                new BasicNameValuePair("ticketId", Objects.toString(ticketId, "")),
                new BasicNameValuePair("cost", String.valueOf(cost)),
                new BasicNameValuePair("price", String.valueOf(price)),
                new BasicNameValuePair("comment", Objects.toString(comment, "")),
                new BasicNameValuePair("userId", Objects.toString(userId, ""))), StandardCharsets.UTF_8));
        try {
            HttpResponse response = httpClient.execute(post);
            String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            ResultModel<?> result = JsonHelper.convert(body, ResultModel.class);
            // A success with a null or non-Boolean return value counts as failure. A body that
            // converts to null throws here and is caught, giving false.
            return result.isSuccessed() && Boolean.TRUE.equals(result.getReturnValue());
        } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            log.error("addTicketCostLog of ticket {} failed: {}", ticketId, e.getMessage());
            return false;
        }
    }

    @Override
    public Boolean stationUserWeightComplete(Long userId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean updateTicketCouponsCode(BigInteger couponsId, Short couponsCodeId, Long couponsCodeAppId,
                                           Long saleUserId, String saleCode, String saleCodeName, String userIpAddr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean updatePlusControlStatus(Integer advertising_id, Integer open) {
        throw new UnsupportedOperationException();
    }
}
