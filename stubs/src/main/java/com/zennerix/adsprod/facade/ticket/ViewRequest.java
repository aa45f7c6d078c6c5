/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

/**
 * One view of a ticket.
 */
public class ViewRequest extends CounterRequest {
}
