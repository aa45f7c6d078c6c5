/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

import lombok.Data;

/**
 * A spend limit of a ticket on one position for one hour of the day.
 */
@Data
public class TicketPositionTimesLimit {

    private Long configId;

    private Long limitPrice;
}
