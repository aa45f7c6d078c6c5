package com.zennerix.adsprod.counter.event;

import com.zennerix.adsprod.facade.ticket.Ticket;

import lombok.Getter;

/**
 * <p>event on a ticket's daily spend (val) passing a cost warning threshold on a position;
 * costRdis is the spend the threshold was computed from, ticketCostId the warning rule</p>
 */
@Getter
public class TicketCostExceedCostWarnEvent extends AbstractTicketEvent {

    private final Long val;

    private final Double costRdis;

    private final String positionId;

    private final Long ticketCostId;

    /**
     * val arrives as a primitive long and is boxed, so getVal never returns null. The other values
     * may be null.
     */
    public TicketCostExceedCostWarnEvent(Object source, Ticket ticket, long val, Double costRdis, String positionId, Long ticketCostId) {
        super(source, ticket);
        this.val = val;
        this.costRdis = costRdis;
        this.positionId = positionId;
        this.ticketCostId = ticketCostId;
    }
}
