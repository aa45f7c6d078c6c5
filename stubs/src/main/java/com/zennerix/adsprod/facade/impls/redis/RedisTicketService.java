/*
 * Stand-in for the maker's adsprod services (remote services no registry serves): they keep
 * their data in Redis; written from this project's callers only.
 */
package com.zennerix.adsprod.facade.impls.redis;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adsprod.facade.ticket.IllegalTicketException;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.facade.ticket.TicketService;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import redis.clients.jedis.JedisPool;

/**
 * Tickets are the Ticket JSON in the hash TicketKeyGenerator.getAllTickets(); a status change also
 * notes its reason there (statusReason). An advertiser's ticket ids are the JSON array in the field
 * tickets of its hash.
 */
public class RedisTicketService implements TicketService {

    private static final KeyGenerator TICKETS = TicketKeyGenerator.getAllTickets();

    private static final int LOCKED = 3;

    private final JedisFetcher fetcher;

    private final JedisUpdater updater;

    public RedisTicketService(JedisPool jedisPool) {
        this.fetcher = new JedisFetcher(jedisPool);
        this.updater = new JedisUpdater(jedisPool);
    }

    @Override
    public Ticket get(BigInteger ticketId) {
        return fetcher.hfetch(TICKETS, ticketId.toString(), Ticket.class);
    }

    @Override
    public boolean updateTicketStatus(BigInteger ticketId, byte status, int reason) {
        JSONObject ticket = fetcher.hfetch(TICKETS, ticketId.toString(), JSONObject.class);
        if (ticket == null) {
            throw new IllegalTicketException("Unknown ticket " + ticketId);
        }
        if (ticket.getIntValue("status") == LOCKED) {
            return false;
        }
        store(ticketId, ticket, status, reason);
        return true;
    }

    @Override
    public List<BigInteger> getTicketIdsByAdvertiserId(BigInteger advertiserId) {
        return fetcher.hfetchList(RedisAdvertiserService.advertiser(advertiserId), "tickets", Collections.emptyList(), BigInteger.class);
    }

    /**
     * Sets the advertiser's tickets that are in the status for the reason running again.
     */
    void reopen(BigInteger advertiserId, byte status, int reason) {
        for (BigInteger id : getTicketIdsByAdvertiserId(advertiserId)) {
            JSONObject ticket = fetcher.hfetch(TICKETS, id.toString(), JSONObject.class);
            if (ticket != null && ticket.getIntValue("status") == status && ticket.getIntValue("statusReason") == reason) {
                store(id, ticket, Ticket.STATUS_RUNNING, null);
            }
        }
    }

    private void store(BigInteger id, JSONObject ticket, byte status, Integer reason) {
        ticket.put("status", status);
        ticket.put("statusReason", reason);
        updater.hupdate(TICKETS, id.toString(), ticket, 0);
    }
}
