/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

/**
 * Thrown for a ticket the ticket service does not hold.
 */
public class IllegalTicketException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalTicketException(String message) {
        super(message);
    }
}
