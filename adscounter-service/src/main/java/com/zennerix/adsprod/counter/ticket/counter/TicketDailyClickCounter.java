/*
 * Counts clicks per ticket in a daily hash whose field is the ticket id, where only valid clicks
 * add to the count. After each increment, clicks that are both valid and conversion-valid are also
 * counted in a daily hash that expires after seven days. When such a click carries an entry ticket
 * id, it is counted again in a second hash keyed by that id. Valid clicks from a user with a
 * non-blank uid, on a ticket that carries a configured special tag, are then recorded in that
 * user's per-tag data through the injected fetcher and updater.
 */
package com.zennerix.adsprod.counter.ticket.counter;

import com.zennerix.adsprod.counter.event.TicketClickEvent;
import com.zennerix.adsprod.counter.ticket.AbstractClickCounter;
import com.zennerix.adsprod.counter.ticket.HashCounter;
import com.zennerix.adsprod.facade.tag.Tag;
import com.zennerix.adsprod.facade.ticket.ClickRequest;
import com.zennerix.adsprod.facade.ticket.CounterRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.integration.pair.Pair;
import com.google.common.collect.Sets;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 记录计划级别日点击量统计
 */
@Component
public class TicketDailyClickCounter extends AbstractClickCounter implements HashCounter, EventListener<TicketClickEvent> {

    /**
     * The fetcher and updater are the 'jedisFetcher' and 'jedisUpdater' beans, used only for the
     * per-user tag records, with selector 4 passed on every call.
     */
    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;
    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    /**
     * Supplies the SPECIAL_TAGS list, which is read again on every valid click that reaches the
     * tag check.
     */
    @Autowired
    private Pair pair;

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(TicketClickEvent event) {
        super.consume(event.getRequest(), event.getTicket());
    }

    @Override
    protected long getIncrementValue(ClickRequest clickRequest, Ticket ticket) {
        // Valid clicks add 1 to the daily click hash and other clicks add 0, so this key counts
        // only valid clicks.
        return clickRequest.isValid() ? 1 : 0;
    }

    @Override
    protected KeyGenerator getKeyGenerator(String uid, BigInteger ticketId) {
        return TicketKeyGenerator.Statistics.getClickOfDaily();
    }

    @Override
    public <T extends CounterRequest> String getField(T request) {
        ClickRequest click = convertRequest(request);
        return String.valueOf(click.getTicketId());
    }

    @Override
    protected void afterIncrement(long val, ClickRequest request, Ticket ticket) {
        BigInteger ticketId = ticket.getId();
        // Both flags are required here. A click that is valid but not conversion-valid still gets
        // 1 from getIncrementValue, yet adds nothing to these hashes.
        if (request.isValid() && request.isConversionValid()) {
            // 记录新有效点击
            counter.hincrementAndGet(TicketKeyGenerator.Statistics.getNewValidClickOfDaily(), ticketId.toString(), getExpireTimeOfDay(7));
            // 如果是盘谷
            if (null != request.getEntrTicketId()) {
                // 记录新盘谷
                counter.hincrementAndGet(TicketKeyGenerator.Statistics.getNewPanGuValidClickOfDaily(), request.getEntrTicketId().toString(), getExpireTimeOfDay(7));
            }
        }

        saveValidClickIfInSpecialTags(request, ticket);
    }

    /**
     * 用户有效点击命中特殊标签时保存点击
     */
    private void saveValidClickIfInSpecialTags(ClickRequest request, Ticket ticket) {
        if (!request.isValid()) {
            return;
        }

        String uid = request.getUid();
        if (StringUtils.isBlank(uid)) {
            return;
        }

        List<Tag> tags = ticket.getTags();
        // A ticket with no tags cannot match a special tag, so it is logged at warn level and
        // skipped.
        if (CollectionUtils.isEmpty(tags)) {
            LOGGER.warn("{} ticket's tag is null!", ticket.getId());
            return;
        }
        List<String> specialTags = getTags();
        if (CollectionUtils.isEmpty(specialTags)) {
            return;
        }

        // The expiry is 30 days: 30 × 24 × 60 × 60 = 2,592,000 seconds, passed to both writes
        // below.
        int expire = getExpire();
        for (Tag tag : tags) {
            String tagCode = tag.getCode();
            if (!specialTags.contains(tagCode)) {
                continue;
            }
            // 判断重复
            Set<String> existed = fetcher.hfetchWithSelector(TicketKeyGenerator.User.getValidClickForTag(uid), tagCode, Set.class, 4);
            if (null == existed) {
                existed = Sets.newHashSet();
            }
            existed.add(String.valueOf(ticket.getId()));
            // The last-click key holds "ticketId-tagCode", so ticket 123 with tag A gives "123-A".
            // Each matching click overwrites it.
            updater.updateWithSelector(TicketKeyGenerator.User.getValidClickForTagOfLast(uid), pkgLastValue(ticket, tag), expire, 4);
            updater.hupdateWithSelector(TicketKeyGenerator.User.getValidClickForTag(uid), tagCode, existed, expire, 4);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Uid={},Tag={},Ticket={} has been saved!", uid, tagCode, ticket.getId());
            }
            // Only the first special tag in the ticket's tag order is recorded per click, even
            // when several of its tags are special.
            break;
        }
    }

    private String pkgLastValue(Ticket ticket, Tag tag) {
        return StringUtils.join(new Object[]{ticket.getId(), tag.getCode()}, "-");
    }

    private List<String> getTags() {
        return pair.get("SPECIAL_TAGS").ofArrayList();
    }

    private int getExpire() {
        return 30 * 24 * 60 * 60;
    }

}
