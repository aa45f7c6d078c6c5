/*
 * Stand-in for the maker's adsprod services (remote services no registry serves): they keep
 * their data in Redis; written from this project's callers only.
 */
package com.zennerix.adsprod.facade.impls.redis;

import com.zennerix.adsprod.facade.ticket.TicketPositionTimesLimit;
import com.zennerix.adsprod.facade.ticket.TicketPositionTimesLimitService;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.utils.KeyBuilder;

import java.time.LocalTime;

import redis.clients.jedis.JedisPool;

/**
 * A ticket's limits are the hash TICKET:TIMESLIMIT:CONFIG:&lt;ticketId&gt;, field
 * &lt;position&gt;:&lt;hour 0-23&gt;, value TicketPositionTimesLimit JSON.
 */
public class RedisTicketPositionTimesLimitService implements TicketPositionTimesLimitService {

    private final JedisFetcher fetcher;

    public RedisTicketPositionTimesLimitService(JedisPool jedisPool) {
        this.fetcher = new JedisFetcher(jedisPool);
    }

    @Override
    public TicketPositionTimesLimit getCurrentHourTicketPositionTimesLimitByTicketAndPosition(String ticketId, String position) {
        return fetcher.hfetch(() -> KeyBuilder.build("TICKET", "TIMESLIMIT", "CONFIG", ticketId),
                position + ":" + LocalTime.now().getHour(), TicketPositionTimesLimit.class);
    }
}
