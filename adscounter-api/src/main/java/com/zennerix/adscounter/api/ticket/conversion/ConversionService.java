/*
 * Declares one operation that takes a Conversion and returns a boolean outcome.
 */
package com.zennerix.adscounter.api.ticket.conversion;

public interface ConversionService {
    boolean sendOpenLog(Conversion conversion);
}
