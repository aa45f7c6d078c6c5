/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

import java.math.BigInteger;

import lombok.Getter;
import lombok.Setter;

/**
 * What a counter counts: one view or click of a ticket on a position by a user.
 */
@Getter
@Setter
public class CounterRequest {

    private BigInteger ticketId;

    private String position;

    private String uid;

    private BigInteger assetsId;
}
