package com.zennerix.adsprod.counter.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Dates of the per-day keys.
 */
public final class AdsServiceDateHelper {
    private AdsServiceDateHelper() {
    }

    /**
     * @return today and the days - 1 days after it, as yyyyMMdd
     */
    public static List<String> getSeveralDateListLater(int days) {
        // For example, days 3 gives today, tomorrow and the day after. Zero gives an empty list,
        // and a negative value makes limit throw.
        return Stream.iterate(LocalDate.now(), d -> d.plusDays(1)).limit(days)
                .map(d -> d.format(DateTimeFormatter.BASIC_ISO_DATE)).collect(Collectors.toList());
    }
}
