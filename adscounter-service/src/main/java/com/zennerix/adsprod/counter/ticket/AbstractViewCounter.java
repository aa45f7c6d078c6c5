package com.zennerix.adsprod.counter.ticket;

import com.zennerix.adsprod.facade.ticket.ViewRequest;

/**
 * 曝光计数器模板
 */
public abstract class AbstractViewCounter extends AbstractTicketCounter<ViewRequest> {
}
