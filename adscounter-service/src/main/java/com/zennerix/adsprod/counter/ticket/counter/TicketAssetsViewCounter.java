/*
 * Counts ticket views per asset. Each view event's request and ticket go to the base view counter,
 * which this class steers through overrides: the hash key comes from the view's position, the hash
 * field is the asset id, and requests without an asset id report that they need no increment.
 * After the increment, it also bumps per-asset daily hashes: a shared one for old assets only, and
 * a per-ticket creative one for every asset.
 */
package com.zennerix.adsprod.counter.ticket.counter;

import com.zennerix.adsprod.counter.event.TicketViewEvent;
import com.zennerix.adsprod.counter.ticket.AbstractViewCounter;
import com.zennerix.adsprod.counter.ticket.HashCounter;
import com.zennerix.adsprod.facade.ticket.CounterRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.facade.ticket.ViewRequest;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import java.math.BigInteger;

import org.springframework.stereotype.Component;

/**
 * 素材级计数器
 */
@Component
public class TicketAssetsViewCounter extends AbstractViewCounter implements HashCounter, EventListener<TicketViewEvent> {

    @Subscribe
    @AllowConcurrentEvents
    @Override
    public void consume(TicketViewEvent event) {
        super.consume(event.getRequest(), event.getTicket());
    }

    @Override
    protected KeyGenerator getKeyGenerator(String uid, BigInteger ticketId) {
        return null;
    }

    @Override
    protected KeyGenerator getKeyGenerator(ViewRequest viewRequest, Ticket ticket) {
        // The key depends only on the request's position, so all tickets viewed at one position
        // share one hash whose fields are asset ids.
        return TicketKeyGenerator.Statistics.getTicketAllAssetsView(viewRequest.getPosition());
    }

    @Override
    protected boolean isIncrementIfNeeded(ViewRequest request, Ticket ticket) {
        return null != request.getAssetsId();
    }

    @Override
    public <T extends CounterRequest> String getField(T request) {
        ViewRequest viewRequest = convertRequest(request);
        // Throws NullPointerException when the request has no asset id, the case
        // isIncrementIfNeeded reports as not needing an increment.
        return viewRequest.getAssetsId().toString();
    }

    @Override
    protected void afterIncrement(long val, ViewRequest request, Ticket ticket) {

        BigInteger assetsId = request.getAssetsId();
        if (null == assetsId) {
            return;
        }
        // 如果是旧素材才增加日合计量
        if (ticket.isOldAssets()) {
            counter.hincrementByAndGet(TicketKeyGenerator.Statistics.getTicketDailyAssetsView(), assetsId.toString(), 1, getExpireTimeInSeconds());
        }
        // The per-ticket creative hash is bumped for each asset, old or new, with the same expiry
        // as the shared daily hash. The val argument is not used here.
        counter.hincrementByAndGet(TicketKeyGenerator.Statistics.getTicketDailyCreativeView(ticket.getId().toString()), assetsId.toString(), 1, getExpireTimeInSeconds());
    }

}
