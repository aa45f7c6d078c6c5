/*
 * Claims a benefit for one request in three steps: Redis checks that reject repeats, a submit to
 * the Youku integration under a fresh order id, and result handling. The result handling logs an
 * event, then records the claim. A claim is recorded as counter keys per activity type and mobile,
 * and per activity type and bxmId. preHandle's existence checks read those same keys, so a benefit
 * is blocked from the second request on. Failures surface as BusinessException, which the web
 * layer turns into an error response.
 */
package com.zennerix.adscounter.youku.service;

import com.zennerix.adscounter.model.constant.RedisKeyGenerator;
import com.zennerix.adscounter.youku.configure.Properties;
import com.zennerix.adscounter.youku.constant.Strategy;
import com.zennerix.adscounter.youku.core.ResResult;
import com.zennerix.adscounter.youku.core.YoukuIntegration;
import com.zennerix.adscounter.youku.exception.BusinessException;
import com.zennerix.adscounter.youku.model.OrderDto;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.Production;
import com.zennerix.openlog.sdk.consts.Common;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.impls.redis.JedisCounter;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.id.IdGenerator;
import com.zennerix.warcar.utils.KeyBuilder;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OrderService {
    private static final Logger log = LoggerFactory.getLogger(OrderService.class);

    private final YoukuIntegration youkuIntegration;
    private final JedisCounter jedisCounter;
    private final JedisFetcher jedisFetcher;
    private final IdGenerator idGenerator;
    private final Properties properties;
    private final OpenLogClient openLogClient;

    public OrderService(YoukuIntegration youkuIntegration,
                        JedisCounter jedisCounter,
                        JedisFetcher jedisFetcher,
                        IdGenerator idGenerator,
                        Properties properties,
                        OpenLogClient openLogClient) {
        this.youkuIntegration = youkuIntegration;
        this.jedisCounter = jedisCounter;
        this.jedisFetcher = jedisFetcher;
        this.idGenerator = idGenerator;
        this.properties = properties;
        this.openLogClient = openLogClient;
    }

    /**
     * The order id is generated only after the checks pass, so rejected requests never reach the
     * integration or the event log.
     */
    public void order(OrderDto orderDto) {
        // pre handle
        preHandle(orderDto);

        // submit
        String orderId = idGenerator.next();
        ResResult resResult = youkuIntegration.submit(orderId, orderDto);

        // after handle
        afterHandle(orderId, orderDto, resResult);
    }

    /**
     * When the strategy is valid, a bxmId is also required and must carry a conversion record. The
     * same bxmId may not already have claimed this activity type.
     */
    private void preHandle(OrderDto orderDto) {
        // 根据手机号判断是否已领取
        if (jedisFetcher.exists(strMobile(orderDto.getYoukuActivityType(), orderDto.getMobile()))) {
            throw new BusinessException("权益已领取，不能重复领取");
        }

        // 根据bxmId判断权益
        if (Strategy.isValidStrategy(orderDto.getStrategy())) {
            String bxmId = orderDto.getBxmId();
            // A blank bxmId fails here without touching Redis, thanks to short-circuit evaluation.
            boolean isValid = StringUtils.isNotBlank(bxmId)
                    && jedisFetcher.exists(RedisKeyGenerator.strConversionValid(bxmId));
            if (!isValid) {
                throw new BusinessException("尚未购买，无法领取该权益");
            }
            if (jedisFetcher.exists(strBxmId(orderDto.getYoukuActivityType(), bxmId))) {
                throw new BusinessException("权益已领取，不能重复领取");
            }
        }
    }

    /**
     * A null result means no usable reply, so nothing is logged or recorded.
     */
    private void afterHandle(String orderId, OrderDto orderDto, ResResult resResult) {
        if (resResult == null) {
            throw new BusinessException("领取失败，请联系客服处理");
        }

        log.info("resResult: {}", resResult.toSimpleString());

        // The event is sent before the duplicate and success checks, so failed and duplicate
        // replies are logged too.
        sendOpenLog(orderId, orderDto, resResult);

        if (resResult.isDuplicate()) {
            throw new BusinessException("权益已领取，不能重复领取");
        }
        if (!resResult.isSuccess()) {
            throw new BusinessException("领取失败，请联系客服处理");
        }

        // Counters are incremented only after success; preHandle treats any existing key as
        // already claimed.
        jedisCounter.incrementAndGet(strMobile(orderDto.getYoukuActivityType(), orderDto.getMobile()));
        // The bxmId key is recorded whenever a bxmId is present, even when the strategy did not
        // require one, so a later request with a valid strategy is blocked.
        if (StringUtils.isNotBlank(orderDto.getBxmId())) {
            jedisCounter.incrementAndGet(strBxmId(orderDto.getYoukuActivityType(), orderDto.getBxmId()));
        }
    }

    /**
     * Builds a key-value event with order, user and Youku reply fields plus the current epoch
     * millis, and sends it without waiting for a reply.
     */
    private void sendOpenLog(String orderId, OrderDto orderDto, ResResult resResult) {
        KeyValueMap map = new KeyValueMap();
        map.put("p", Production.COMMON.getName());
        map.put("mt", Common.Mt.YoukuActivity.original());
        map.put("order_id", orderId);
        map.put("uid", orderDto.getUid());
        map.put("bxm_activity_id", orderDto.getBxmActivityId());
        map.put("bxm_id", orderDto.getBxmId());
        map.put("mobile", orderDto.getMobile());
        map.put("youku_activity_id", resResult.getYoukuActivityId());
        map.put("youku_trace_id", resResult.getTraceId());
        map.put("youku_msg", resResult.getYoukuMsg());
        map.put("order_status", resResult.getStatus());
        map.put("page_strategy", orderDto.getStrategy());
        map.put("time", System.currentTimeMillis());

        String uri = map.createOpenLogRequestUri(properties.getOpenLogDomain());
        if (log.isDebugEnabled()) {
            log.debug("dot: {}", uri);
        }
        openLogClient.asyncRequest(uri);
    }

    /**
     * The key is built each time the generator is called, from activity type and mobile, so each
     * activity type tracks its claims separately.
     */
    public KeyGenerator strMobile(Integer youkuActivityType, String mobile) {
        return () -> KeyBuilder.build("youku", "mobile", "attend", youkuActivityType, mobile);
    }

    public KeyGenerator strBxmId(Integer youkuActivityType, String bxmId) {
        return () -> KeyBuilder.build("youku", "bxmid", "attend", youkuActivityType, bxmId);
    }
}
