/*
 * Forwards an ad effect event to a JingDong collection endpoint, but only for tickets whose
 * advertiser is in an id list held in a Redis hash. send reads that list through the Guava loading
 * cache below. It then looks up the ticket to find its advertiser and issues a GET carrying the
 * endpoint's IP and app value. No reply, or a reply whose status is not 1, is logged as a warning.
 */
package com.zennerix.adscounter.integration;

import com.alibaba.fastjson.JSON;
import com.zennerix.adscounter.model.EffectEndpoint;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.warcar.cache.Fetcher;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class JingDongIntegration {

    private static final Logger log = LoggerFactory.getLogger(JingDongIntegration.class);
    public static final String JINGDONG_KEY = "jingdong";
    /**
     * The URL ends with the client_ip parameter, so send appends the IP value directly after it.
     */
    private static String URL = "http://adcollect.m.jd.com/adcollect.action?unionId=YOUR_UNION_ID&subunionId=bxm1&clientType=4&client_ip=";

    @Resource
    private RestTemplate restTemplate;
    @Resource
    private TicketServiceIntegration ticketServiceIntegration;
    @Resource
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    // Advertiser id lists per key, read from the Redis hash and refreshed every 30 minutes
    private LoadingCache<String, String> redisCache = CacheBuilder.newBuilder()
            .maximumSize(10)
            .refreshAfterWrite(30, TimeUnit.MINUTES)
            .build(new CacheLoader<String, String>() {
                @Override
                public String load(String key) {
                    // A null from the fetcher makes Guava's get throw rather than return, so a
                    // missing hash field reaches the catch in send instead of the blank check.
                    return fetcher.hfetch(() -> "ADVERTISER:ADSHOP_SEND", key, String.class);
                }
            });


    /**
     * Nothing is thrown to callers: ticket lookup and HTTP failures are caught and logged, so
     * callers cannot tell whether data was sent.
     */
    public void send(EffectEndpoint endpoint) {
        try {
            String json = redisCache.get(JINGDONG_KEY);
            if (StringUtils.isBlank(json)) {
                return;
            }

            // The cached value must be a JSON array of ids, e.g. [101,205]; a ticket whose
            // advertiser is 205 then passes the check below.
            List<BigInteger> advertisers = JSON.parseArray(json, BigInteger.class);
            Ticket ticket = ticketServiceIntegration.get(BigInteger.valueOf(endpoint.getTicketId()));

            if (CollectionUtils.isEmpty(advertisers) || !advertisers.contains(ticket.getAdvertiser())) {
                return;
            }

            String url = URL + endpoint.getIp() + "&ua=" + endpoint.getApp();
            String result = restTemplate.getForObject(url, String.class);
            if (result == null) {
                log.warn("京东数据传输调用失败");
                return;
            }
            Integer status = JSON.parseObject(result).getInteger("status");
            if (status != 1) {
                log.warn("京东数据传输调用失败");
            }
        } catch (Exception e) {
            log.error("京东接口调用异常" + e.getMessage(), e);
        }
    }


}
