package com.zennerix.adscounter.rtb.common.service;

import com.zennerix.adscounter.rtb.common.RtbRedisKeys;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.warcar.cache.Fetcher;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 广告位线上 RTB 配置，以 JSON 存于 Redis
 */
@Service
public class PositionRtbService {

    private final Fetcher fetcher;

    /**
     * The qualifier picks the bean named rtbJedisFetcher. A context without a bean of that name
     * cannot build this service.
     */
    public PositionRtbService(@Qualifier("rtbJedisFetcher") Fetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * @return the position's online RTB config, null when there is none
     */
    public PositionRtb get(String tagId) {
        // A blank tag id returns null without a Redis read. A tag id with nothing stored also
        // gives null, as the test expects for a missing position.
        return StringUtils.isBlank(tagId) ? null : fetcher.fetch(RtbRedisKeys.strPositionRtb(tagId), PositionRtb.class);
    }
}
