package com.zennerix.adscounter.integration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.integration.adsmanager.AdsmanagerService;
import com.zennerix.adscounter.integration.adsmedia.AdsmediaService;
import com.zennerix.adscounter.integration.didi.DidiIntegration;
import com.zennerix.adscounter.integration.didi.DidiIntegrationImpl;
import com.zennerix.adscounter.integration.didi.DidiProperties;
import com.zennerix.adscounter.integration.didi.DidiRequest;
import com.zennerix.adscounter.integration.meituan.MeituanIntegration;
import com.zennerix.adscounter.integration.meituan.MeituanProperties;
import com.zennerix.adscounter.integration.meituan.MeituanRequest;
import com.zennerix.adscounter.integration.meituan.MeituanResponse;
import com.zennerix.adscounter.integration.taobao.TaobaoIntegration;
import com.zennerix.adscounter.integration.taobao.TaobaoProperties;
import com.zennerix.adscounter.integration.taobao.TaobaoRequest;
import com.zennerix.adscounter.integration.yoqu.YoquIntegration;
import com.zennerix.adscounter.integration.yoqu.YoquIntegrationImpl;
import com.zennerix.adscounter.integration.yoqu.YoquProperties;
import com.zennerix.adscounter.integration.yoqu.YoquRequest;
import com.zennerix.stubs.server.StandInServer;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Database 15 keeps the recorded lists and seeded hashes apart from data in the default database.
 * The direct pool below uses the same index.
 */
@SpringBootTest(classes = IntegrationExample.class, properties = "spring.redis.database=15")
class IntegrationTest {

    /**
     * Unique for each run, so this run's recordings and seeded keys are told apart from other
     * entries in shared Redis lists.
     */
    private static final String MARK = "it-" + System.nanoTime();

    private static JedisPool redis;
    private static StandInServer standIn;
    private static String base;

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        redis = new JedisPool(new GenericObjectPoolConfig<Jedis>(), "127.0.0.1", 6379, 2000, null, 15);
        standIn = StandInServer.start(0, redis, new HashMap<>());
        // The port is read back from the server, so the base URL follows whichever port it bound.
        base = "http://127.0.0.1:" + standIn.getPort();
        registry.add("stand-in.url", () -> base);
    }

    /**
     * Static because the server and pool are made in the static property hook and live for the
     * whole class.
     */
    @AfterAll
    static void stop() {
        standIn.stop();
        redis.close();
    }

    @Autowired
    private MeituanIntegration meituan;
    @Autowired
    private MeituanProperties meituanProperties;
    @Autowired
    private DidiIntegration didi;
    @Autowired
    private TaobaoIntegration taobao;
    @Autowired
    private TaobaoProperties taobaoProperties;
    @Autowired
    private YoquIntegration yoqu;
    @Autowired
    private AdsmediaService adsmedia;
    @Autowired
    private UserMappingIntegration userMapping;
    @Autowired
    private AdsmanagerService adsmanager;

    @Test
    void meituanClickReportIsAcceptedAndItsAnswerReachesTheFeedback() {
        AtomicReference<MeituanResponse> answer = new AtomicReference<>();
        MeituanRequest request = new MeituanRequest().setReportUrl(meituanProperties.getReportClickUrl())
                .setSource(MARK).setAppType("A").setOaid("oaid-1").setFeedbackUrl("http://127.0.0.1/fb")
                .addExtend("mt_channel", "meituanunion");

        assertTrue(meituan.report(request, (req, res, url, e) -> answer.set(res)));
        assertTrue(answer.get().isSuccess());
        JSONObject got = recorded("report:meituan:click", "source");
        // The app type must arrive lowercased ("A" sent, "a" recorded), and extend entries must
        // arrive as their own parameters.
        assertEquals("a", got.getString("app_type"));
        assertEquals("meituanunion", got.getString("mt_channel"));
    }

    @Test
    void meituanReportFailsWhenRefusedOrNotAnsweredInJson() {
        MeituanRequest request = new MeituanRequest().setReportUrl(meituanProperties.getReportExposureUrl())
                .setSource(MARK).setAppType("A");
        // A refusal comes after delivery, so the request is still recorded although report returns
        // false.
        assertFalse(meituan.report(request));
        assertNotNull(recorded("report:meituan:exposure", "source"));

        AtomicReference<Throwable> failure = new AtomicReference<>();
        request.setReportUrl(base + "/no-such-api").setFeedbackUrl("http://127.0.0.1/fb");
        // An endpoint that does not answer in JSON gives false and hands the exception to the
        // callback.
        assertFalse(meituan.report(request, (req, res, url, e) -> failure.set(e)));
        assertNotNull(failure.get());
    }

    @Test
    void didiReportSendsItsNonBlankParametersWithARequestId() {
        DidiRequest request = new DidiRequest();
        request.getParameters().put("event_type", "1");
        request.getParameters().put("channel", MARK);
        // A whitespace-only value counts as blank and must not be sent.
        request.getParameters().put("oaid", " ");

        assertTrue(didi.report(request));
        JSONObject got = recorded("report:didi", "channel");
        // The generated request_id is 8 characters long.
        assertEquals(8, got.getString("request_id").length());
        assertFalse(got.containsKey("oaid"));
    }

    @Test
    void didiReportFailsWhenRefusedOrNotAnsweredInJson() {
        DidiRequest request = new DidiRequest();
        request.getParameters().put("channel", MARK);
        assertFalse(didi.report(request));
        assertNotNull(recorded("report:didi", "channel"));

        DidiProperties elsewhere = new DidiProperties();
        elsewhere.setReportClickUrl(base + "/no-such-api");
        request.getParameters().put("event_type", "1");
        // A separate instance points at an unknown path, and report must return false rather than
        // throw.
        assertFalse(new DidiIntegrationImpl(elsewhere).report(request));
    }

    @Test
    void taobaoReportIsAcceptedAsAClickAndRefusedWithoutItsTask() {
        TaobaoRequest request = new TaobaoRequest().setReportUrl(taobaoProperties.getReportClickUrl())
                .setTaskId("task-1").setCid(MARK);
        assertTrue(taobao.report(request));
        assertEquals(TaobaoRequest.ACTION_CLICK, recorded("report:taobao", "cid").getString("action"));

        // setTaskId returns the same request, so the cid is unchanged. Without a task the report
        // is refused, but it is still recorded.
        assertFalse(taobao.report(request.setTaskId(null)));
        assertNotNull(recorded("report:taobao", "cid"));
    }

    @Test
    void yoquReportIsAcceptedAndRefusedWithoutItsEventTypeOrAnAnswerInJson() throws Exception {
        // The callback holds &, = and a space, to show it arrives exactly as given after encoding.
        String callback = "http://127.0.0.1/cb?a=1&b=x y";
        YoquRequest request = YoquRequest.builder().adAgent("agent").chainCode("chain").taskId("task-1")
                .eventType(YoquRequest.EVENT_TYPE_CLICK).channel(MARK).callbackUrl(callback).build();
        assertTrue(yoqu.report(request));
        assertEquals(callback, recorded("report:yoqu", "channel").getString("callbackUrl"));

        request.setEventType(null);
        assertFalse(yoqu.report(request));
        assertNotNull(recorded("report:yoqu", "channel"));

        YoquProperties elsewhere = new YoquProperties();
        elsewhere.setUrl(base + "/no-such-api");
        // This constructor declares checked exceptions, which is why the test method throws
        // Exception.
        assertFalse(new YoquIntegrationImpl(elsewhere).report(request));
    }

    @Test
    void entranceUrlGetsThePoolDomainAsItsHostAndAnUnknownPositionNone() {
        String key = "adsmedia:entrance:" + MARK;
        try (Jedis jedis = redis.getResource()) {
            // Only the host is swapped for the domain field: main.example becomes pool.example,
            // while the path and query are kept.
            jedis.hset(key, "normal", "http://main.example/entrance?p=1");
            jedis.hset(key, "domain", "pool.example");
        }
        try {
            assertEquals("http://pool.example/entrance?p=1", adsmedia.getUrl(MARK).getNormal());
            assertNull(adsmedia.getUrl(MARK + "-unknown"));
        } finally {
            // Cleanup runs even when an assertion fails, so the seeded hash never outlives the
            // test.
            try (Jedis jedis = redis.getResource()) {
                jedis.del(key);
            }
        }
    }

    @Test
    void userMappingAnswersTheIdMappedEitherWay() {
        String key = "user:mapping:" + MARK;
        try (Jedis jedis = redis.getResource()) {
            // One hash field maps uid to cuid, and both lookups must be answered from it.
            jedis.hset(key, "uid-1", "cuid-1");
        }
        try {
            assertEquals("cuid-1", userMapping.getByUid(MARK, "uid-1"));
            assertEquals("uid-1", userMapping.getByCuid(MARK, "cuid-1"));
        } finally {
            try (Jedis jedis = redis.getResource()) {
                jedis.del(key);
            }
        }
    }

    @Test
    void ticketCostLogReachesTheAdsmanagerServer() {
        assertTrue(adsmanager.addTicketCostLog(BigInteger.valueOf(7), 1.5, 0.5, MARK, 9L));
        JSONObject got = recorded("adsmanager:ticket:cost:log", "comment");
        // Values arrive as text: BigInteger 7 as "7", 1.5 as "1.5" and 9L as "9".
        assertEquals("7", got.getString("ticketId"));
        assertEquals("1.5", got.getString("cost"));
        assertEquals("9", got.getString("userId"));
    }

    /**
     * The request recorded in the list whose parameter name is MARK, taken out of the list.
     */
    private static JSONObject recorded(String key, String name) {
        try (Jedis jedis = redis.getResource()) {
            for (String json : jedis.lrange(key, 0, -1)) {
                JSONObject params = JSON.parseObject(json);
                if (MARK.equals(params.getString(name))) {
                    jedis.lrem(key, 1, json);
                    return params;
                }
            }
        }
        return null;
    }
}
