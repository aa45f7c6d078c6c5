package com.zennerix.adsprod.counter.ticket;

import com.zennerix.adsprod.facade.ticket.ClickRequest;

/**
 * 点击计数器模板
 */
public abstract class AbstractClickCounter extends AbstractTicketCounter<ClickRequest> {
}
