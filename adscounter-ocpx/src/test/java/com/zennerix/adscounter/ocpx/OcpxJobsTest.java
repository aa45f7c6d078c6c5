package com.zennerix.adscounter.ocpx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;
import com.zennerix.stubs.server.ChannelRecorder;
import com.zennerix.stubs.server.StandInServer;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.util.UriComponentsBuilder;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The routes and log consumers of the started program, with the stand-in server on a free port: the
 * collector's and the media route's requests arrive on their channels.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.redis.database=15")
class OcpxJobsTest {

    private static final String CHANNEL = "openlog-ocpx-test";
    private static final String MEDIA_CHANNEL = "media-callback-ocpx-test";
    /**
     * RUN is unique per run and goes into every Redis key and callback marker. Keys or channel
     * lines left over from an earlier run therefore cannot satisfy these assertions.
     */
    private static final String RUN = "ocpx-test-" + System.nanoTime();
    /**
     * KEYS collects each Redis key the tests write, for deletion in stop. SEEN keeps every channel
     * line read so far, shared by all tests.
     */
    private static final List<String> KEYS = new ArrayList<>();
    private static final List<Map<String, String>> SEEN = new ArrayList<>();

    private static JedisPool redis;
    private static StandInServer standIn;
    private static String media;

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        // Database 15 matches spring.redis.database=15 in the annotation, so the test and the
        // program read and write the same keys.
        redis = new JedisPool(new GenericObjectPoolConfig<Jedis>(), "127.0.0.1", 6379, 2000, null, 15);
        Map<String, String> options = new HashMap<>();
        options.put("openlog-channel", CHANNEL);
        options.put("media-channel", MEDIA_CHANNEL);
        standIn = StandInServer.start(0, redis, options);
        String base = "http://127.0.0.1:" + standIn.getPort();
        String collector = base + "/openlog";
        media = base + "/media/hiv";
        registry.add("ocpx.open-log-request-domain", () -> collector);
        registry.add("ocpx.open-log-request-out-domain", () -> collector);
        registry.add("openlog.consumer.channel", () -> CHANNEL);
        registry.add("report.qczj.url", () -> base + "/qczj/report");
        registry.add("report.qihang.url", () -> base + "/qihang/report");
        registry.add("rtb.feedback-urls.oppo-ocpx", () -> base + "/media/oppo-ocpx");
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private OpenLogEventConsumer consumer;

    @AfterAll
    static void stop() {
        // This removes every recorded key and the overseas config field, leaving database 15 as it
        // was before the run.
        try (Jedis jedis = redis.getResource()) {
            jedis.del(KEYS.toArray(new String[0]));
            jedis.hdel("overseas:config", RUN);
        }
        standIn.stop();
        redis.close();
    }

    @Test
    void aMeituanCallbackForACachedClickReachesTheMedia() throws Exception {
        String click = "{\"bxmmedia\":[\"HIV\"],\"bxmadvertiser\":[\"meituanOcps\"],\"click_id\":[\"c1\"],"
                + "\"conv_def\":[\"1-4\"],\"callback\":[\"" + media + "?cb=" + RUN + "-mt\"]}";
        set("ocpx:meituanocps:" + RUN, click);
        // The recorder is opened before the call that makes the media request, so it is already
        // listening when the line is sent.
        try (ChannelRecorder recorder = new ChannelRecorder(MEDIA_CHANNEL)) {
            assertEquals("0", meituanCallback(RUN).getString("errcode"));

            // The cached click's conv_def "1-4" is what yields event_type=4 in the media request.
            assertTrue(awaitLine(recorder, RUN + "-mt").get("query").contains("event_type=4"));
        }
    }

    @Test
    void aMeituanCallbackWithoutDeviceIdOrCachedClickAnswersErrcode1() {
        // A blank device id is rejected before any lookup. A non-blank id with no cached click
        // answers errcode "1".
        assertEquals("encryptionDeviceId not found", meituanCallback(" ").getString("errmsg"));
        JSONObject unknown = meituanCallback(RUN + "-unknown");
        assertEquals("1", unknown.getString("errcode"));
        assertEquals("click not found", unknown.getString("errmsg"));
    }

    @Test
    void anOverseasClickIsCachedLoggedAndRedirectedWithItsMacros() throws Exception {
        // The config is stored under the field RUN in the overseas:config hash, so conf_id=RUN
        // selects it.
        putOverseasConfig();
        try (ChannelRecorder recorder = new ChannelRecorder(CHANNEL)) {
            ResponseEntity<String> response = rest.getForEntity("/cashcat/page?click_id={c}&conf_id={conf}&gaid=g1",
                    String.class, RUN + "-click", RUN);

            assertEquals(HttpStatus.FOUND, response.getStatusCode());
            Map<String, String> query = UriComponentsBuilder.fromUri(response.getHeaders().getLocation()).build()
                    .getQueryParams().toSingleValueMap();
            // __SITE_ID__ becomes "NULL" when no site is given. __GAID__ takes the gaid parameter,
            // and __CLICK_ID__ becomes the new ccid that keys the cached click.
            assertEquals("NULL", query.get("s"));
            assertEquals("g1", query.get("g"));
            String ccid = query.get("c");
            // The key is registered before the assertions run, so it is deleted even if they fail.
            KEYS.add("overseas:click:" + ccid);
            try (Jedis jedis = redis.getResource()) {
                JSONObject cached = JSON.parseObject(jedis.get("overseas:click:" + ccid));
                assertEquals(RUN + "-click", cached.getString("clickId"));
            }
            Map<String, String> clickLog = awaitLine(recorder, RUN + "-click");
            assertEquals("4", clickLog.get("mt"));
            assertEquals(ccid, clickLog.get("ccid"));
        }
    }

    @Test
    void anOverseasClickWithoutClickIdOrKnownConfigAnswers400() {
        putOverseasConfig();
        assertEquals(HttpStatus.BAD_REQUEST,
                rest.getForEntity("/cashcat/page?conf_id=" + RUN, String.class).getStatusCode());
        assertEquals(HttpStatus.BAD_REQUEST, rest.getForEntity("/cashcat/page?click_id=c&conf_id=" + RUN + "-unknown",
                String.class).getStatusCode());
    }

    @Test
    void anOverseasFeedbackWithACachedClickReachesTheMediaAndIsLoggedAsConversion() throws Exception {
        String ccid = RUN + "-ccid";
        set("overseas:click:" + ccid, "{\"clickId\":\"c2\",\"media\":\"HIV\",\"sourceType\":\"install\","
                + "\"targetType\":\"5\",\"offerId\":\"9\"}");
        try (ChannelRecorder recorder = new ChannelRecorder(CHANNEL);
             ChannelRecorder mediaRecorder = new ChannelRecorder(MEDIA_CHANNEL)) {
            // dispatch feeds a raw log line straight to the consumer, without going through any
            // HTTP route.
            consumer.dispatch("p=common&mt=6&bxmid=" + ccid + "&conversion_type=install&callback="
                    + encode(media + "?cb=" + RUN + "-os"));

            assertTrue(awaitLine(mediaRecorder, RUN + "-os").get("query").contains("event_type=5"));
            Map<String, String> conversion = awaitLine(recorder, ccid);
            assertEquals("5", conversion.get("mt"));
            assertEquals("c2", conversion.get("click_id"));
        }
    }

    @Test
    void anOverseasFeedbackWithoutCachedClickGoesOnAsInadsConversion() throws Exception {
        try (ChannelRecorder recorder = new ChannelRecorder(CHANNEL)) {
            // With no cached click for this bxmid, the line is forwarded as p=inads, mt=8, and it
            // keeps event_name.
            consumer.dispatch("p=common&mt=6&bxmid=" + RUN + "-none&event_name=install");

            Map<String, String> forwarded = awaitLine(recorder, RUN + "-none");
            assertEquals("inads", forwarded.get("p"));
            assertEquals("8", forwarded.get("mt"));
            assertEquals("install", forwarded.get("event_name"));
        }
    }

    @Test
    void anOcpxClickLogForQczjIsReportedToTheAdvertiser() throws Exception {
        String oaid = RUN + "-qczj";
        // The key is registered before the dispatch, so it is cleaned up even if the wait times
        // out.
        KEYS.add("qczj:report:" + oaid);
        consumer.dispatch("p=common&mt=1&ocpxVersion=1&bxmmedia=pangu&bxmadvertiser=qczj&trackType=1"
                + "&channel=org.test&oaid=" + oaid);

        JSONObject report = JSON.parseObject(awaitKey("qczj:report:" + oaid));
        assertEquals("2", report.getString("eventType"));
        assertEquals("org.test", report.getString("channel"));
    }

    @Test
    void anOcpxClickLogForMeituanOcpsIsCachedByOaidMd5() throws Exception {
        String key = "ocpx:meituanocps:" + RUN + "-md5";
        KEYS.add(key);
        consumer.dispatch("p=common&mt=1&ocpxVersion=1&bxmmedia=pangu&bxmadvertiser=meituanOcps&click_id=c3"
                + "&oaid_md5=" + RUN + "-md5");

        assertTrue(awaitKey(key).contains("\"click_id\":[\"c3\"]"));
        try (Jedis jedis = redis.getResource()) {
            // The cached click must live for more than 172000 seconds, which is close to two days.
            assertTrue(jedis.ttl(key) > 172000);
        }
    }

    @Test
    void anOcpxFeedbackLogReachesTheMedia() throws Exception {
        try (ChannelRecorder recorder = new ChannelRecorder(MEDIA_CHANNEL)) {
            // trackType 2 selects the "2-6" pair from conv_def, so the media request must carry
            // event_type=6.
            consumer.dispatch("p=common&mt=2&ocpxVersion=1&bxmmedia=HIV&bxmadvertiser=qczj&click_id=c4"
                    + "&conv_def=1-4,2-6&trackType=2&callback=" + encode(media + "?cb=" + RUN + "-fb"));

            assertTrue(awaitLine(recorder, RUN + "-fb").get("query").contains("event_type=6"));
        }
    }

    @Test
    void anAdvertisersCallOfTheFeedbackUrlReachesTheMedia() throws Exception {
        String clickId = RUN + "-qh";
        consumer.dispatch("p=common&mt=1&ocpxVersion=1&bxmmedia=oppo&bxmadvertiser=qihang&click_id=" + clickId
                + "&conv_def=1-4&oaid=o1&imei_md5=i1&ad_id=a1&package=p1&customType=c1");
        // This polls every 50 ms, up to 60 times (about 3 seconds). Each pass scans
        // qihang:report:* for the report whose callbackUrl holds this click id.
        String callbackUrl = null;
        for (int i = 0; i < 60 && callbackUrl == null; i++) {
            Thread.sleep(50);
            try (Jedis jedis = redis.getResource()) {
                for (String key : jedis.keys("qihang:report:*")) {
                    JSONObject report = JSON.parseObject(jedis.get(key));
                    if (report.getString("callbackUrl").contains(clickId)) {
                        KEYS.add(key);
                        // The stored callbackUrl is URL-encoded and is decoded here into a URL
                        // that can be called.
                        callbackUrl = URLDecoder.decode(report.getString("callbackUrl"), "UTF-8");
                    }
                }
            }
        }
        assertNotNull(callbackUrl);
        try (ChannelRecorder recorder = new ChannelRecorder(MEDIA_CHANNEL)) {
            // transformType=1 matches the "1-4" pair, so the callback must reach the path set in
            // rtb.feedback-urls.oppo-ocpx with event_type=4.
            rest.getForObject(URI.create(callbackUrl + "&transformType=1"), String.class);

            Map<String, String> callback = awaitLine(recorder, clickId);
            assertEquals("/media/oppo-ocpx", callback.get("path"));
            assertTrue(callback.get("query").contains("event_type=4"));
        }
    }

    private JSONObject meituanCallback(String deviceId) {
        return JSON.parseObject(rest.postForObject("/meituan_ocps/callback",
                new JSONObject().fluentPut("encryptionDeviceId", deviceId), String.class));
    }

    private static void putOverseasConfig() {
        try (Jedis jedis = redis.getResource()) {
            jedis.hset("overseas:config", RUN, "{\"id\":7,\"media\":\"site\",\"mediaChannel\":\"ch\",\"advertId\":9,"
                    + "\"trackingLink\":\"http://tracker.example/t?c=__CLICK_ID__&s=__SITE_ID__&g=__GAID__\"}");
        }
    }

    private static void set(String key, String value) {
        KEYS.add(key);
        try (Jedis jedis = redis.getResource()) {
            jedis.set(key, value);
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * The first line on the channel with a value that holds the text, null when none comes within 3
     * seconds; lines read while waiting stay for the next call.
     */
    private static Map<String, String> awaitLine(ChannelRecorder recorder, String value) throws InterruptedException {
        // SEEN is searched before waiting and lines are never removed from it. A line read during
        // an earlier call can match here, and one line can match twice.
        long deadline = System.currentTimeMillis() + 3000;
        while (true) {
            for (Map<String, String> line : SEEN) {
                if (line.values().stream().anyMatch(v -> v.contains(value))) {
                    return line;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            SEEN.addAll(recorder.await(1, left));
        }
    }

    /**
     * This waits up to 60 × 50 ms for the key, then fails with the key name as the message if it
     * is still missing.
     */
    private static String awaitKey(String key) throws InterruptedException {
        try (Jedis jedis = redis.getResource()) {
            for (int i = 0; i < 60 && !jedis.exists(key); i++) {
                Thread.sleep(50);
            }
            String value = jedis.get(key);
            assertNotNull(value, key);
            return value;
        }
    }
}
