/*
 * Declares per-user, per-ticket view and click counts for today, this week or a given number of
 * days. The counter uses only the several-day view count.
 */
package com.zennerix.adsprod.counter.user;

import java.math.BigInteger;

public interface UserStatisticsService {

    long countViewOfToday(String uid, BigInteger ticketId);

    long countClickOfToday(String uid, BigInteger ticketId);

    long countViewOfThisWeek(String uid, BigInteger ticketId);

    long countClickOfThisWeek(String uid, BigInteger ticketId);

    long countViewOfSeveralDays(String uid, BigInteger ticketId, int num);

    long countClickOfSeveralDays(String uid, BigInteger ticketId, int num);
}
