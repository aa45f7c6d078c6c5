package com.zennerix.adscounter.facade.model;

/**
 * Raised by the counter service when a message has nothing to count.
 */
public class NoStatisticsException extends Exception {

    /**
     * Fixed version id, so serialized forms stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = 1L;
}
