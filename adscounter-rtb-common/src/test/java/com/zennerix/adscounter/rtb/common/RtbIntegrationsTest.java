package com.zennerix.adscounter.rtb.common;

import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.adwin.AdwinRtbIntegration;
import com.zennerix.adscounter.rtb.common.impl.baiduocpx.BaiduOcpxRtbIntegration;
import com.zennerix.adscounter.rtb.common.impl.kuaishou.KuaishouRtbIntegration;
import com.zennerix.adscounter.rtb.common.service.KuaishouFeedbackService;
import com.zennerix.adscounter.rtb.common.service.PositionRtbService;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;
import com.zennerix.stubs.server.ChannelRecorder;
import com.zennerix.stubs.server.StandInServer;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;
import com.zennerix.warcar.utils.UrlHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

@SpringBootTest(classes = RtbIntegrationsTest.Program.class)
class RtbIntegrationsTest {

    private static final String CHANNEL = "media-callback-rtb-test";
    /**
     * The nanoTime suffix keeps this run's Redis click key apart from other runs that use the same
     * database.
     */
    private static final String CALLBACK = "rtb-test-cb-" + System.nanoTime();

    private static JedisPool redis;
    private static StandInServer standIn;
    private static String media;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Program {
        @Bean
        Fetcher rtbJedisFetcher() {
            return new JedisFetcher(redis);
        }

        @Bean
        Updater rtbJedisUpdater() {
            return new JedisUpdater(redis);
        }
    }

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        // Built here because DynamicPropertySource runs before the context, so the beans in
        // Program find redis already set. The pool uses database 15 with a 2000 timeout.
        redis = new JedisPool(new GenericObjectPoolConfig<Jedis>(), "127.0.0.1", 6379, 2000, null, 15);
        standIn = StandInServer.start(0, redis, Collections.singletonMap("media-channel", CHANNEL));
        media = "http://127.0.0.1:" + standIn.getPort() + "/media";
        registry.add("rtb.feedback-urls.kuaishou", () -> media + "/kuaishou");
    }

    @Autowired
    private RtbIntegrationFactory factory;
    @Autowired
    private AdwinRtbIntegration adwin;
    @Autowired
    private BaiduOcpxRtbIntegration baidu;
    @Autowired
    private KuaishouRtbIntegration kuaishou;
    @Autowired
    private KuaishouFeedbackService kuaishouFeedbackService;
    @Autowired
    private PositionRtbService positionRtbService;

    @AfterEach
    void cleanUp() {
        try (Jedis jedis = redis.getResource()) {
            // The key format must match where saveClickTracker writes; otherwise the saved click
            // would outlive the test and break the no-click case.
            jedis.del("rtb:click:Kuaishou:" + CALLBACK);
        }
    }

    @AfterAll
    static void stop() {
        standIn.stop();
        redis.close();
    }

    @Test
    void mediaAreFoundByTheirNumberAndTheirBeansByMedia() {
        // Rtb.of looks media up by number; an unknown number gives null.
        assertEquals(Rtb.Kuaishou, Rtb.of(1));
        assertEquals(Rtb.BXM_ADX, Rtb.of(16));
        assertNull(Rtb.of(99));
        assertSame(kuaishou, factory.get(Rtb.Kuaishou));
        assertSame(kuaishouFeedbackService, factory.getFeedbackService(Rtb.Kuaishou));
        // A media without a FeedbackService gives null, not an error.
        assertNull(factory.getFeedbackService(Rtb.SINA));
        assertNull(positionRtbService.get("rtb-test-missing-position"));
    }

    @Test
    void aClickIsSavedUnderItsCallbackAndFoundFromAnInadsLog() {
        KeyValueMap click = log("callback", CALLBACK);
        click.set("ad_group_id", "42");
        kuaishou.saveClickTracker(click);

        assertEquals(click, kuaishou.getClickTracker(CALLBACK));
        // An inads log carries the callback inside its ext JSON. That alone must find the saved
        // click and its ad group id 42.
        KeyValueMap inads = log("ext", "{\"callback\":\"" + CALLBACK + "\"}");
        assertEquals("42", kuaishou.getAdGroupId(FeedbackRequest.builder().keyValueMap(inads).build()));
    }

    @Test
    void theCallbackIsTakenFromTheReferrer() throws Exception {
        // The callback sits URL-encoded in the referrer's query. Its own query, cb=a1, must arrive
        // intact next to the added event_type.
        String referrer = "http://landing.example/page?callback=" + UrlHelper.urlEncode(media + "/adwin?cb=a1");
        Map<String, String> query = feedback(adwin, FeedbackRequest.builder().keyValueMap(new KeyValueMap())
                .referrer(referrer).eventType("1").build(), "/media/adwin");

        assertEquals("a1", query.get("cb"));
        assertEquals("1", query.get("event_type"));
    }

    @Test
    void theCallbackIsTheClickIdSignedWithTheAkey() throws Exception {
        Map<String, String> query = feedback(baidu, FeedbackRequest.builder().keyValueMap(log("akey", "k1"))
                .clickId(UrlHelper.urlEncode(media + "/baidu?cb=b1")).eventType("3").build(), "/media/baidu");

        assertEquals("3", query.get("a_type"));
        // The sign is the MD5 of the decoded callback with &a_type=3 appended, then the akey k1.
        assertEquals(DigestUtils.md5Hex(media + "/baidu?cb=b1&a_type=3k1"), query.get("sign"));
    }

    @Test
    void theAddressComesFromTheSettingAndARefusalIsScNotOk() throws Exception {
        Map<String, String> query = feedback(kuaishou, FeedbackRequest.builder().keyValueMap(new KeyValueMap())
                .clickId("k-cb").eventType("2").build(), "/media/kuaishou");
        assertEquals("k-cb", query.get("callback"));
        assertEquals("2", query.get("event_type"));

        // The same click id with 2 as the second argument and no event type must end in
        // FailType.ScNotOk.
        RtbIntegrationException refused = assertThrows(RtbIntegrationException.class, () -> kuaishou.doFeedback(
                FeedbackRequest.builder().keyValueMap(new KeyValueMap()).clickId("k-cb").build(), 2));
        assertEquals(FailType.ScNotOk, refused.getFailType());
    }

    @Test
    void aKuaishouConversionIsFedBackOnlyBehindASavedClick() throws Exception {
        // mt 8 with conversion_type 5 maps to event 3.
        KeyValueMap conversion = log("ext", "{\"callback\":\"" + CALLBACK + "\"}");
        conversion.set("mt", "8");
        conversion.set("conversion_type", "5");
        // Checked before the click is saved: the service must refuse, not send.
        RtbIntegrationException noClick = assertThrows(RtbIntegrationException.class,
                () -> kuaishouFeedbackService.doFeedback(conversion));
        assertEquals(FailType.InvalidRequest, noClick.getFailType());

        kuaishou.saveClickTracker(log("callback", CALLBACK));
        // The recorder is opened before the call, so the request cannot arrive before anyone
        // listens.
        try (ChannelRecorder recorder = new ChannelRecorder(CHANNEL)) {
            kuaishouFeedbackService.doFeedback(conversion);
            Map<String, String> query = query(recorder.await(1, 2000), "/media/kuaishou");
            assertEquals(CALLBACK, query.get("callback"));
            assertEquals("3", query.get("event_type"));
        }
    }

    /**
     * Always passes 1 as doFeedback's second argument and expects exactly one request at path.
     */
    private static Map<String, String> feedback(RtbIntegration integration, FeedbackRequest request, String path)
            throws Exception {
        try (ChannelRecorder recorder = new ChannelRecorder(CHANNEL)) {
            integration.doFeedback(request, 1);
            return query(recorder.await(1, 2000), path);
        }
    }

    private static Map<String, String> query(List<Map<String, String>> received, String path) {
        assertEquals(1, received.size());
        assertEquals("GET", received.get(0).get("method"));
        assertEquals(path, received.get(0).get("path"));
        return OpenLogEventConsumer.parse(received.get(0).get("query")).toSingleValueMap();
    }

    private static KeyValueMap log(String key, String value) {
        KeyValueMap log = new KeyValueMap();
        log.set(key, value);
        return log;
    }
}
