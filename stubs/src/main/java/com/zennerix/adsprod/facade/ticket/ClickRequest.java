/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

import java.math.BigInteger;

import lombok.Getter;
import lombok.Setter;

/**
 * One click of a ticket; entrTicketId is the entrance (pangu) ticket the click came through.
 */
@Getter
@Setter
public class ClickRequest extends CounterRequest {

    private boolean valid;

    private boolean cost;

    private boolean conversionValid;

    private BigInteger entrTicketId;
}
