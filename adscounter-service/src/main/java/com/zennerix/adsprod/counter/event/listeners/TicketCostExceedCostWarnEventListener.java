/*
 * Turns each over-charge event into one addTicketCostLog call with the event's cached price, the
 * rest of the event value once that price is taken off, and the position and cost ids. A false
 * result only logs a warning.
 */
package com.zennerix.adsprod.counter.event.listeners;

import com.zennerix.adscounter.integration.adsmanager.AdsmanagerService;
import com.zennerix.adsprod.counter.event.TicketCostExceedCostWarnEvent;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 票据CPC/CPM类型，单次计费超出额度警告事件监听器
 */
@Component
public class TicketCostExceedCostWarnEventListener implements EventListener<TicketCostExceedCostWarnEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TicketCostExceedCostWarnEventListener.class);

    @Autowired
    private AdsmanagerService adsmanagerService;

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(TicketCostExceedCostWarnEvent event) {
        // 票据
        Ticket ticket = event.getTicket();
        // 当前价格
        Double costRds = event.getCostRdis();
        // A missing cached price counts as zero, so the whole event value is passed as the cost.
        if (costRds == null) {
            costRds = 0d;
        }
        // 异常数据
        Double val = event.getVal().doubleValue();
        // 正常价格
        Double cost = val - costRds;

        // Called once per event with no retry; the event value must be non-null, since it is
        // unboxed above.
        boolean flag = adsmanagerService.addTicketCostLog(ticket.getId(), costRds, cost, event.getPositionId(), event.getTicketCostId());
        if (!flag && LOGGER.isWarnEnabled()) {
            LOGGER.warn("addTicketCostLog failed!");
        }
    }

}
