/*
 * Stand-in for the maker's adsprod services (remote services no registry serves): they keep
 * their data in Redis; written from this project's callers only.
 */
package com.zennerix.adsprod.facade.impls.redis;

import com.zennerix.adsprod.facade.media.PositionGroupService;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.model.so.rules.PositionGroupRuleSo;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.impls.redis.JedisCounter;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.KeyBuilder;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.JedisPool;

/**
 * A position's group is its entry in TicketKeyGenerator.Filter.getPositionGroup(ticketId); today's
 * spend per group is the hash POSITIONGROUP:BUDGET:&lt;yyyyMMdd&gt;:&lt;ticketId&gt; (field group id).
 */
public class RedisPositionGroupService implements PositionGroupService {

    private final JedisFetcher fetcher;

    private final JedisCounter counter;

    public RedisPositionGroupService(JedisPool jedisPool) {
        this.fetcher = new JedisFetcher(jedisPool);
        this.counter = new JedisCounter(jedisPool);
    }

    @Override
    public void incrementIfNecessary(BigInteger ticketId, String positionId, long val) {
        if (StringUtils.isBlank(positionId)) {
            return;
        }
        PositionGroupRuleSo.Entry group = fetcher.hfetch(TicketKeyGenerator.Filter.getPositionGroup(ticketId), positionId, PositionGroupRuleSo.Entry.class);
        if (group != null) {
            counter.hincrementByAndGet(budgetOfToday(ticketId), group.getGroupId(), val, (int) DateHelper.getRemainSecondsOfToday());
        }
    }

    @Override
    public Long getBudgetOfToday(BigInteger ticketId, String groupId) {
        return counter.hget(budgetOfToday(ticketId), groupId);
    }

    private static KeyGenerator budgetOfToday(BigInteger ticketId) {
        return () -> KeyBuilder.build("POSITIONGROUP", "BUDGET", DateHelper.format("yyyyMMdd"), ticketId);
    }
}
