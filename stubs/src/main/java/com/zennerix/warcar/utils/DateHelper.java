/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public final class DateHelper {
    private DateHelper() {
    }

    /**
     * @return today as yyyy-MM-dd
     */
    public static String getDate() {
        return format("yyyy-MM-dd");
    }

    public static String format(String pattern) {
        return format(new Date(), pattern);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * @throws IllegalArgumentException when the text does not match the pattern
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param date a day as yyyy-MM-dd
     * @return the day before it, as yyyy-MM-dd
     */
    public static String getPreDate(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar.getTime(), "yyyy-MM-dd");
    }

    /**
     * @return the seconds from now to the end of the n-th day, today being the first
     */
    public static long getRemainSecondsOfDay(int n) {
        LocalDateTime now = LocalDateTime.now();
        return now.until(LocalDate.now().plusDays(n).atStartOfDay(), ChronoUnit.SECONDS);
    }

    public static long getRemainSecondsOfToday() {
        return getRemainSecondsOfDay(1);
    }
}
