package com.zennerix.adsprod.counter.utils;

import com.zennerix.warcar.utils.DateHelper;

/**
 * Date helpers of the counters.
 */
public final class DateUtils {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private DateUtils() {
    }

    /**
     * @return the seconds left today
     */
    public static long getDayRemainingTime() {
        return DateHelper.getRemainSecondsOfToday();
    }
}
