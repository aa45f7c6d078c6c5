package com.zennerix.adsprod.counter.ticket;

import com.zennerix.adsprod.facade.ticket.CounterRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.TypeHelper;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Template of the ticket counters. consume adds getIncrementValue to the counter's key (to the
 * request's field when the counter is a HashCounter), between the before/other/after hooks;
 * afterIncrement gets the new total.
 */
public abstract class AbstractTicketCounter<R extends CounterRequest> {

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractTicketCounter.class);

    @Autowired
    protected Counter counter;

    /**
     * The hooks run in the order isIncrementIfNeeded, getIncrementValue, beforeIncrement, the
     * counter increment, incrementOther, afterIncrement. A false check skips everything, while an
     * increment of 0 still runs every hook and writes the counter.
     */
    protected void consume(R request, Ticket ticket) {
        if (!isIncrementIfNeeded(request, ticket)) {
            return;
        }
        long val = getIncrementValue(request, ticket);
        beforeIncrement(val, request, ticket);
        KeyGenerator key = getKeyGenerator(request, ticket);
        Long total = this instanceof HashCounter
                ? counter.hincrementByAndGet(key, ((HashCounter) this).getField(request), val, getExpireTimeInSeconds())
                : counter.incrementByAndGet(key, val, getExpireTimeInSeconds());
        incrementOther(request, ticket, val);
        // total is unboxed here, so a null from the counter throws before afterIncrement runs.
        afterIncrement(total, request, ticket);
    }

    @SuppressWarnings("unchecked")
    protected <T extends CounterRequest> R convertRequest(T request) {
        // Unchecked, so a request of another type fails with ClassCastException only where the
        // result is used as R.
        return (R) request;
    }

    /**
     * Daily counts are kept until the end of the next day.
     */
    protected int getExpireTimeInSeconds() {
        // For example, at 18:00 this is 6 + 24 hours, which is 108000 seconds.
        return getExpireTimeOfDay(2);
    }

    /**
     * @return the seconds to the end of the days-th day, today being the first
     */
    protected int getExpireTimeOfDay(int days) {
        return TypeHelper.castToInt(DateHelper.getRemainSecondsOfDay(days));
    }

    protected abstract KeyGenerator getKeyGenerator(String uid, BigInteger ticketId);

    protected KeyGenerator getKeyGenerator(R request, Ticket ticket) {
        return getKeyGenerator(request.getUid(), ticket.getId());
    }

    protected long getIncrementValue(R request, Ticket ticket) {
        return 1;
    }

    protected boolean isIncrementIfNeeded(R request, Ticket ticket) {
        return true;
    }

    protected void beforeIncrement(long val, R request, Ticket ticket) {
    }

    protected void incrementOther(R request, Ticket ticket, long incrementValue) {
    }

    protected void afterIncrement(long val, R request, Ticket ticket) {
    }
}
