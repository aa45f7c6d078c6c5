package com.zennerix.adsprod.counter.event;

import com.zennerix.adsprod.facade.ticket.Ticket;

import lombok.Getter;

/**
 * <p>event on a ticket's budget of a time segment (hours segmentStart to segmentEnd) used up at
 * hour trigger; semaphore marks the signal to keep until the segment ends</p>
 */
@Getter
public class BudgetNotEnoughOfHourlyEvent extends AbstractTicketEvent {

    private final boolean semaphore;

    private final int trigger;

    private final int segmentStart;

    private final int segmentEnd;

    /**
     * The listener keeps the signal for segmentEnd minus trigger hours from the current hour's
     * start. For example, trigger 10 and end 12 give two hours.
     */
    public BudgetNotEnoughOfHourlyEvent(Object source, Ticket ticket, boolean semaphore, int trigger, int segmentStart, int segmentEnd) {
        super(source, ticket);
        this.semaphore = semaphore;
        this.trigger = trigger;
        this.segmentStart = segmentStart;
        this.segmentEnd = segmentEnd;
    }
}
