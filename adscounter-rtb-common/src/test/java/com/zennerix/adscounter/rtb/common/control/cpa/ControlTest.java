package com.zennerix.adscounter.rtb.common.control.cpa;

import com.alibaba.fastjson.JSON;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.adscounter.rtb.common.RtbIntegrationFactory;
import com.zennerix.adscounter.rtb.common.RtbRedisKeys;
import com.zennerix.adscounter.rtb.common.control.DefaultRatioControlRtbIntegrationImpl;
import com.zennerix.adscounter.rtb.common.control.RatioControlRtbIntegration;
import com.zennerix.adscounter.rtb.common.control.db.DBFeedbackFetcher;
import com.zennerix.adscounter.rtb.common.control.db.DBFetchRequest;
import com.zennerix.adscounter.rtb.common.control.ratio.AbstractSmartConversionIntegration;
import com.zennerix.adscounter.rtb.common.feedback.ActionType;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.tencent.TencentRtbIntegration;
import com.zennerix.adscounter.rtb.common.service.PositionRtbService;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.cache.impls.redis.JedisCounter;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;
import com.zennerix.warcar.utils.DateHelper;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest(classes = ControlTest.Config.class)
class ControlTest {

    /**
     * Every position id and Redis key starts with this per-run prefix, so cleanup removes only
     * this run's rows and keys.
     */
    private static final String PREFIX = "ctl-test-" + System.nanoTime() + "-";

    @Autowired
    private JedisPool redis;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private RatioControlRtbIntegration ratioControl;

    @Autowired
    private DBFeedbackFetcher fetcher;

    @Autowired
    private TencentRtbIntegration guangDianTong;

    @Autowired
    private SmartConversion smartConversion;

    @Autowired
    private Counter counter;

    @Autowired
    private Fetcher rtbJedisFetcher;

    /**
     * Every Redis key a test writes is added here so cleanUp deletes it.
     */
    private final List<String> keys = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        // Rows are found by the prefixed position id that click() puts in tagid.
        jdbcTemplate.update("DELETE FROM tbl_rtb_ratio_click WHERE position_id LIKE ?", PREFIX + "%");
        try (Jedis jedis = redis.getResource()) {
            keys.forEach(jedis::del);
        }
    }

    @Test
    void clickThroughRatioControlIsRecordedAndFetchedBack() {
        // The control names ad group g-none only; g1 has none.
        PositionRtb.RatioControl none = new PositionRtb.RatioControl();
        none.setAdGroupId("g-none");
        none.setShallowRatio(0D);
        PositionRtb config = position("p1", Rtb.GuangDianTong, none);

        // c1 goes in under g1 and c2 under g-none; the fetches below tell them apart by
        // isValidConversion.
        ratioControl.onClick(guangDianTong, click("p1", "c1"), "g1");
        ratioControl.onClick(guangDianTong, click("p1", "c2"), "g-none");

        List<FeedbackRequest> fetched = fetcher.fetch(fetchRequest(config, "g1"));
        assertEquals(1, fetched.size());
        assertEquals("c1", fetched.get(0).getClickId());
        assertEquals("g1", fetched.get(0).getAdGroupId());
        assertEquals(PREFIX + "p1", fetched.get(0).getKeyValueMap().getFirst("tagid"));
        // a shallow ratio of 0 records the ad group's clicks as not valid for conversion feedback
        assertEquals(0, fetcher.fetch(fetchRequest(config, "g-none")).size());
        // The g-none click is there, only marked 0.
        assertEquals(1, fetcher.fetch(fetchRequest(config, "g-none").setIsValidConversion(0)).size());
    }

    @Test
    void clickOfAPositionSummedByIncomeIsRecordedForConversionFeedback() {
        PositionRtb config = position("p6", Rtb.GuangDianTong);
        // Set after the first store, so it is stored again for the integration to read.
        config.setSummaryByIncome(true);
        position("p6", config);

        ratioControl.onClick(guangDianTong, click("p6", "c6"), "g6");

        // Such a click is not found for TICKET_CLICK, only for TICKET_CONVERSION.
        assertEquals(0, fetcher.fetch(fetchRequest(config, "g6")).size());
        assertEquals("c6", fetcher.fetch(fetchRequest(config, "g6").setActionType(ActionType.TICKET_CONVERSION))
                .get(0).getClickId());
    }

    @Test
    void summedIncomeReachesTargetCpaOnTheRightEvent() {
        // Only hashRtbCpa and isFeedbackBySummary are used, so the other collaborators stay null
        // and isFeedback is stubbed.
        AbstractSummaryCpaControl control = new AbstractSummaryCpaControl(counter, rtbJedisFetcher, null, null, null,
                null, null, null, null) {
            @Override
            public boolean isFeedback(FeedbackRequest feedbackRequest, RtbIntegration integration) {
                return false;
            }
        };
        // The key is taken from the control itself and recorded for cleanup, so each run starts
        // from an empty count.
        KeyGenerator key = control.hashRtbCpa(PREFIX + "p2", "g1");
        keys.add(key.generateKey());
        List<Boolean> decisions = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five identical calls must give true on the third and fifth only; the count carries
            // over between calls under one key.
            decisions.add(control.isFeedbackBySummary(null, 100, 40, key));
        }
        assertEquals(Arrays.asList(false, false, true, false, true), decisions);
    }

    @Test
    void positionOutsideIncludesOrInExcludesIsLeftAlone() {
        // GuangDianTong is included, Kuaishou is both included and excluded, QiMao is neither.
        position("p3", Rtb.GuangDianTong);
        position("p4", Rtb.Kuaishou);
        position("p5", Rtb.QiMao);
        for (String position : Arrays.asList("p3", "p4", "p5")) {
            smartConversion.click(click(position, "c-" + position));
        }
        // Only p3 is recorded: exclusion beats inclusion, and a media outside includes is skipped.
        assertEquals(Collections.singletonList(PREFIX + "p3"), jdbcTemplate.queryForList(
                "SELECT position_id FROM tbl_rtb_ratio_click WHERE position_id LIKE ?", String.class, PREFIX + "%"));
    }

    /**
     * With no controls given, the stored position gets an empty list.
     */
    private PositionRtb position(String id, Rtb rtb, PositionRtb.RatioControl... controls) {
        PositionRtb config = new PositionRtb();
        config.setPositionId(PREFIX + id);
        config.setSourceType(rtb.getType());
        config.setRatioControls(Arrays.asList(controls));
        return position(id, config);
    }

    private PositionRtb position(String id, PositionRtb config) {
        // Stored as JSON under the same key PositionRtbService reads.
        String key = RtbRedisKeys.strPositionRtb(PREFIX + id).generateKey();
        keys.add(key);
        try (Jedis jedis = redis.getResource()) {
            jedis.set(key, JSON.toJSONString(config));
        }
        return config;
    }

    private static KeyValueMap click(String position, String clickId) {
        KeyValueMap log = new KeyValueMap();
        log.put("mt", "7");
        log.put("tagid", PREFIX + position);
        log.put("click_id", clickId);
        return log;
    }

    private static DBFetchRequest fetchRequest(PositionRtb config, String adGroupId) {
        // Asks for today's date and the current hour, the same ones a click made moments earlier
        // is filed under; at most five clicks come back.
        return new DBFetchRequest().setFetchAdGroupIds(Collections.singletonList(adGroupId)).setSize(5)
                .setDate(DateHelper.getDate()).setHour(DateHelper.format("HH")).setPositionRtb(config)
                .setActionType(ActionType.TICKET_CLICK).setIsValidConversion(1);
    }

    /**
     * Exposes doTicketClick to the test.
     */
    static class SmartConversion extends AbstractSmartConversionIntegration {

        SmartConversion(PositionRtbService service, RtbIntegrationFactory factory, RatioControlRtbIntegration control) {
            super(service, factory, control);
        }

        @Override
        protected Set<Rtb> includes() {
            return Sets.newHashSet(Rtb.GuangDianTong, Rtb.Kuaishou);
        }

        @Override
        protected Set<Rtb> excludes() {
            return Sets.newHashSet(Rtb.Kuaishou);
        }

        /**
         * Passes the log straight to doTicketClick, which decides by the stored position config
         * whether to record it.
         */
        void click(KeyValueMap log) {
            doTicketClick(log);
        }
    }

    @Configuration
    @EnableAutoConfiguration
    @Import({DefaultRatioControlRtbIntegrationImpl.class, DBFeedbackFetcher.class, SmartConversion.class})
    static class Config {

        // The pool is closed when the context shuts down.
        @Bean(destroyMethod = "close")
        JedisPool jedisPool() {
            // Database 15, the same one RtbIntegrationsTest uses.
            return new JedisPool(new GenericObjectPoolConfig<Jedis>(), "127.0.0.1", 6379, 2000, null, 15);
        }

        @Bean
        Fetcher rtbJedisFetcher(JedisPool jedisPool) {
            return new JedisFetcher(jedisPool);
        }

        @Bean
        Updater rtbJedisUpdater(JedisPool jedisPool) {
            return new JedisUpdater(jedisPool);
        }

        @Bean
        Counter counter(JedisPool jedisPool) {
            return new JedisCounter(jedisPool);
        }
    }
}
