/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

import java.math.BigInteger;

import lombok.Data;

/**
 * One asset (creative) of a ticket.
 */
@Data
public class TicketAssets {

    private BigInteger id;

    private Integer isShieldPopup;
}
