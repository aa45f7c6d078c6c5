package com.zennerix.adscounter.openlog;

import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;
import com.zennerix.stubs.server.ChannelRecorder;
import com.zennerix.stubs.server.StandInServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The application context uses Redis database 15, but the algorithm log is read from database 11.
 * That is why the test selects 11 itself.
 */
@SpringBootTest(properties = "spring.redis.database=15")
class PanguLogConsumerTest {

    private static final String CHANNEL = "openlog-pangu-test";
    /**
     * The nanoTime suffix keeps these bidids and the algorithm key apart from those of earlier
     * runs on the same Redis.
     */
    private static final String BIDID = "pangu-test-" + System.nanoTime();

    private static JedisPool redis;
    private static StandInServer standIn;

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        redis = new JedisPool("127.0.0.1", 6379);
        Map<String, String> options = new HashMap<>();
        options.put("openlog-channel", CHANNEL);
        standIn = StandInServer.start(0, redis, options);
        registry.add("global.open-log-request-domain", () -> "http://127.0.0.1:" + standIn.getPort() + "/openlog");
        registry.add("openlog.consumer.channel", () -> CHANNEL);
    }

    @Autowired
    private OpenLogEventConsumer consumer;

    @AfterAll
    static void stop() {
        // Selects database 11, where the algorithm log is stored, before deleting its key.
        try (Jedis jedis = redis.getResource()) {
            jedis.select(11);
            jedis.del("ALGORITHM:KEY:" + BIDID);
        }
        standIn.stop();
        redis.close();
    }

    @Test
    void aCpmShowAndACpcClickEachGiveOneWinLogAndACpcShowNone() throws Exception {
        try (ChannelRecorder recorder = new ChannelRecorder(CHANNEL)) {
            // A cpm show (mt 4, chgtype 1) and a click (mt 5, chgtype 2) give one win log each. A
            // show with chgtype 2 gives none.
            consumer.dispatch("p=pangu&mt=4&chgtype=1&adxid=3&bidid=" + BIDID + "-show&adid=77");
            consumer.dispatch("p=pangu&mt=5&chgtype=2&adxid=3&bidid=" + BIDID + "-click&adid=77");
            consumer.dispatch("p=pangu&mt=4&chgtype=2&adxid=3&bidid=" + BIDID + "-cpc-show&adid=77");

            // The test asks for three logs while only two are expected, so a log from the cpc show
            // would appear and fail the comparison.
            List<Map<String, String>> winLogs = recorder.await(3, 2000);

            // Sorted so arrival order does not matter; "-click" sorts before "-show".
            assertEquals(Arrays.asList(BIDID + "-click", BIDID + "-show"),
                    winLogs.stream().map(l -> l.get("bidid")).sorted().collect(Collectors.toList()));
            for (Map<String, String> winLog : winLogs) {
                assertEquals("pangu", winLog.get("p"));
                // Win logs carry mt 1 and ver 3 and keep the adid of the source log.
                assertEquals("1", winLog.get("mt"));
                assertEquals("3", winLog.get("ver"));
                assertEquals("77", winLog.get("adid"));
            }
        }
    }

    @Test
    void anAlgorithmLogIsKeptInDatabase11ForTenMinutes() throws Exception {
        // algoentity is the URL-encoded form of {"ctr":0.2}; it is stored decoded.
        consumer.dispatch("p=pangu&mt=99&bidid=" + BIDID + "&algoentity=%7B%22ctr%22%3A0.2%7D");

        try (Jedis jedis = redis.getResource()) {
            jedis.select(11);
            String key = "ALGORITHM:KEY:" + BIDID;
            // Polls up to 50 times at 50 ms each, about 2.5 s in all, until the key appears.
            for (int i = 0; i < 50 && !jedis.exists(key); i++) {
                Thread.sleep(50);
            }
            assertEquals("{\"ctr\":0.2}", jedis.get(key));
            long ttl = jedis.ttl(key);
            // 600 s is ten minutes; the lower bound of 590 leaves room for the time spent
            // dispatching and polling.
            assertTrue(ttl > 590 && ttl <= 600, "ttl " + ttl);
        }
    }
}
