/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils.localdate;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public final class LocalDateTimeHelper {
    private LocalDateTimeHelper() {
    }

    /**
     * In the system time zone.
     */
    public static LocalDateTime dateToLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /**
     * @return today as yyyy-MM-dd
     */
    public static String getDateStringNow() {
        return LocalDate.now().toString();
    }
}
