/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

import lombok.Data;

/**
 * A ticket's cost warning: warn each time its daily spend passes another cosWarn.
 */
@Data
public class AdTicketCost {

    private Long id;

    private Long ticketId;

    private Double cosWarn;
}
