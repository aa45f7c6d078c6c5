/*
 * Stand-in for the maker's adsprod services (remote services no registry serves): they keep
 * their data in Redis; written from this project's callers only.
 */
package com.zennerix.adsprod.facade.impls.redis;

import com.zennerix.adsprod.facade.advertiser.AdvertiserService;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.impls.redis.JedisCounter;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.utils.KeyBuilder;

import java.math.BigInteger;

import redis.clients.jedis.JedisPool;

/**
 * An advertiser is the hash ADVERTISER:&lt;id&gt; with the fields balance, budgetDaily and tickets.
 */
public class RedisAdvertiserService implements AdvertiserService {

    private static final byte PAUSED = 2;

    private static final int FOR_BALANCE = 2;

    private final JedisFetcher fetcher;

    private final JedisCounter counter;

    private final RedisTicketService tickets;

    public RedisAdvertiserService(JedisPool jedisPool) {
        this.fetcher = new JedisFetcher(jedisPool);
        this.counter = new JedisCounter(jedisPool);
        this.tickets = new RedisTicketService(jedisPool);
    }

    static KeyGenerator advertiser(BigInteger advertiserId) {
        return () -> KeyBuilder.build("ADVERTISER", advertiserId);
    }

    @Override
    public Long getAdvertiserBalance(BigInteger advertiserId) {
        return fetcher.hfetch(advertiser(advertiserId), "balance", Long.class);
    }

    @Override
    public Long incrementBalance(BigInteger advertiserId, long delta) {
        Long balance = counter.hincrementByAndGet(advertiser(advertiserId), "balance", delta, 0);
        if (balance > 0) {
            tickets.reopen(advertiserId, PAUSED, FOR_BALANCE);
        }
        return balance;
    }

    @Override
    public Long getAdvertiserDailyBudget(BigInteger advertiserId) {
        return fetcher.hfetch(advertiser(advertiserId), "budgetDaily", Long.class);
    }

    @Override
    public void openAdvertiserTicket(BigInteger advertiserId, byte status, int reason) {
        tickets.reopen(advertiserId, status, reason);
    }
}
