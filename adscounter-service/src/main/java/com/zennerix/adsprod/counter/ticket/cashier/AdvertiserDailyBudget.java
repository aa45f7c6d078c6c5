/*
 * Listens for ticket click events and looks up the daily budget of the clicked ticket's advertiser
 * on every click. When that budget is used up, it posts an AdvertiserBudgetNotEnoughOfDailyEvent
 * carrying the ticket to the event park. It keeps no state of its own between clicks.
 */
package com.zennerix.adsprod.counter.ticket.cashier;

import com.zennerix.adsprod.counter.event.AdvertiserBudgetNotEnoughOfDailyEvent;
import com.zennerix.adsprod.counter.event.TicketClickEvent;
import com.zennerix.adsprod.facade.advertiser.AdvertiserService;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.EventPark;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.springframework.context.annotation.Configuration;

/**
 * 当广告主日预算用完时，剔除该广告主的所有订单投放
 */
@Configuration
public class AdvertiserDailyBudget implements EventListener<TicketClickEvent> {
    private final EventPark eventPark;
    private final AdvertiserService advertiserService;

    public AdvertiserDailyBudget(EventPark eventPark, AdvertiserService advertiserService) {
        this.eventPark = eventPark;
        this.advertiserService = advertiserService;
    }

    @Subscribe
    @AllowConcurrentEvents
    @Override
    public void consume(TicketClickEvent event) {
        Ticket ticket = event.getTicket();
        Long dailyBudget = advertiserService.getAdvertiserDailyBudget(ticket.getAdvertiser());
        // A null budget posts nothing. Only zero or a negative value such as -50 posts the event;
        // a positive value such as 1 does not.
        if (dailyBudget != null && dailyBudget <= 0L) {
            eventPark.post(new AdvertiserBudgetNotEnoughOfDailyEvent(this, ticket));
        }
    }
}
