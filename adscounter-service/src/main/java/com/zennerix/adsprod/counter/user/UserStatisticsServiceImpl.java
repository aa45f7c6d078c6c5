package com.zennerix.adsprod.counter.user;

import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.KeyGenerator;

import java.math.BigInteger;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.stream.IntStream;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

/**
 * A user's views and clicks of a ticket, summed from the per-day hashes (field uid) that the
 * user daily view and click counters write.
 */
@Service
@RequiredArgsConstructor
public class UserStatisticsServiceImpl implements UserStatisticsService {

    private final Counter counter;

    @Override
    public long countViewOfToday(String uid, BigInteger ticketId) {
        return countViewOfSeveralDays(uid, ticketId, 1);
    }

    @Override
    public long countClickOfToday(String uid, BigInteger ticketId) {
        return countClickOfSeveralDays(uid, ticketId, 1);
    }

    @Override
    public long countViewOfThisWeek(String uid, BigInteger ticketId) {
        // The week runs from Monday to today: getDayOfWeek gives 1 for Monday through 7 for
        // Sunday, so on a Wednesday three days are summed.
        return countViewOfSeveralDays(uid, ticketId, LocalDate.now().getDayOfWeek().getValue());
    }

    @Override
    public long countClickOfThisWeek(String uid, BigInteger ticketId) {
        return countClickOfSeveralDays(uid, ticketId, LocalDate.now().getDayOfWeek().getValue());
    }

    @Override
    public long countViewOfSeveralDays(String uid, BigInteger ticketId, int num) {
        return sum(TicketKeyGenerator.Statistics.getViewOfDaily(ticketId), uid, num);
    }

    @Override
    public long countClickOfSeveralDays(String uid, BigInteger ticketId, int num) {
        return sum(TicketKeyGenerator.Statistics.getClickOfDaily(ticketId), uid, num);
    }

    /**
     * Sums the field over today's hash and those of the num - 1 days before, each day's key being
     * today's with its date replaced.
     */
    private long sum(KeyGenerator todayKey, String uid, int num) {
        // Today is read once, so the date looked for in the key and the dates put in its place
        // count back from the same day.
        LocalDate today = LocalDate.now();
        String key = todayKey.generateKey();
        String date = today.format(DateTimeFormatter.BASIC_ISO_DATE);
        // With num 3, the fields of today's, yesterday's and the day before's hashes are added. A
        // num of 0 or less gives an empty range and a sum of 0.
        return IntStream.range(0, num).mapToLong(i -> counter.hget(
                () -> key.replaceFirst(date, today.minusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE)), uid)).sum();
    }
}
