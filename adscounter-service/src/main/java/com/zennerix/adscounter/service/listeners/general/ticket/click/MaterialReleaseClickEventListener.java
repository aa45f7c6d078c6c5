/*
 * Counts clicks on directly released materials: a click on a non-Pangu ticket that is marked
 * direct and has an asset id increments that asset's field in a hash keyed by a position id built
 * from the app key and business.
 */
package com.zennerix.adscounter.service.listeners.general.ticket.click;

import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adscounter.service.autoconfigure.RedisClient;
import com.zennerix.adscounter.service.events.TicketClickAsyncEvent;
import com.zennerix.adscounter.service.utils.GeneralEndpointUtils;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.KeyBuilder;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 直投素材点击计数监听类
 **/
@Service
public class MaterialReleaseClickEventListener implements EventListener<TicketClickAsyncEvent> {

    private static final Logger log = LoggerFactory.getLogger(MaterialReleaseClickEventListener.class);

    @Resource
    private RedisClient redisClient;

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(TicketClickAsyncEvent event) {
        GeneralEndpoint endpoint = event.getEndpoint();

        if (GeneralEndpointUtils.isPanguTicket(event.getTicket())) {
            return;
        }

        // The null check on direct comes first so that unboxing it in 1 != getDirect() cannot
        // throw.
        if (null == endpoint.getDirect() || 1 != endpoint.getDirect() || null == endpoint.getAssetsId()) {
            return;
        }

        String business = endpoint.getBusiness();
        if (StringUtils.isNotBlank(business)) {
            // Every "ad" substring is removed from business before it is appended, e.g. app key
            // "100" with business "ad7" gives "1007"; the key has no date, so counts build up
            // across days.
            String positionId = endpoint.getAppKey() + business.replace("ad", "");
            redisClient.hincrBy(() -> KeyBuilder.build("AD", "DIRECT", "TICKET", "MATERIAL", "CLICK", positionId), endpoint.getAssetsId(), 1, 3);
        }

    }
}
