/*
 * Handles effect events with status 1 by filing them in the old Redis store under a message string
 * built from date, app key, business, activity, ticket and mt. The message joins a daily set keyed
 * by date and mt, and the order id goes into a HyperLogLog keyed by the message, so distinct
 * orders per message can be counted.
 */
package com.zennerix.adscounter.service.listeners.effect;

import com.zennerix.adscounter.model.EffectEndpoint;
import com.zennerix.adscounter.service.autoconfigure.RedisClient;
import com.zennerix.adscounter.service.events.EffectEvent;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.KeyBuilder;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class Push2RedisEffectEventListener implements EventListener<EffectEvent> {
    private static final Logger log = LoggerFactory.getLogger(Push2RedisEffectEventListener.class);

    @Resource
    private RedisClient redisClient;

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(EffectEvent event) {
        EffectEndpoint endpoint = event.getEndpoint();
        if (1 == Integer.valueOf(endpoint.getStatus())) {
            // The date is taken when the event is consumed, so it is filed under the day it is
            // processed.
            String dateTime = DateHelper.format("yyyy-MM-dd");
            String redisMsg = KeyBuilder.build(dateTime, endpoint.getAppKey(), endpoint.getBusiness(), endpoint.getActivityId(), endpoint.getTicketId(), endpoint.getMt());

            // 保留 12 天
            redisClient.sAddToOldRedis(KeyBuilder.build("adShopMsgClickKeys", dateTime, endpoint.getMt()), redisMsg, 11, 1036800);
            // 1036800 seconds is 12 × 86400; the set and the HyperLogLog get the same lifetime and
            // the same other argument.
            redisClient.pfaddToOldRedis(redisMsg, endpoint.getOrderId(), 11, 1036800);
        }
    }
}
