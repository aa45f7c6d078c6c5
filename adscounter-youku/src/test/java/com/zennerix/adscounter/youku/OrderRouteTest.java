package com.zennerix.adscounter.youku;

import com.zennerix.stubs.server.ChannelRecorder;
import com.zennerix.stubs.server.StandInServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Database 15 matches the test's own pool, so the app's marks can be read and deleted here.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.redis.database=15")
class OrderRouteTest {

    private static final String CHANNEL = "openlog-youku-test";
    /**
     * The mobile number is "139" plus nanoTime mod 100000000, e.g. 12345678 gives "13912345678". A
     * small remainder gives a shorter number, e.g. 5 gives "1395".
     */
    private static final String MOBILE = "139" + (System.nanoTime() % 100000000);

    private static JedisPool redis;
    private static StandInServer standIn;

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        redis = new JedisPool(new GenericObjectPoolConfig<Jedis>(), "127.0.0.1", 6379, 2000, null, 15);
        Map<String, String> options = new HashMap<>();
        options.put("openlog-channel", CHANNEL);
        standIn = StandInServer.start(0, redis, options);
        String base = "http://127.0.0.1:" + standIn.getPort();
        registry.add("youku.open-log-domain", () -> base + "/openlog");
        registry.add("youku.url", () -> base + "/youku/benefit/order");
    }

    @Autowired
    private TestRestTemplate rest;

    @AfterEach
    void cleanUp() {
        try (Jedis jedis = redis.getResource()) {
            // These are the attendance and benefit keys for activity type 1, so every test starts
            // without a prior claim.
            jedis.del("youku:mobile:attend:1:" + MOBILE, "youku:bxmid:attend:1:bxm-" + MOBILE,
                    "youku:benefit:1:" + MOBILE);
        }
    }

    @AfterAll
    static void stop() {
        standIn.stop();
        redis.close();
    }

    @Test
    void aClaimIsGrantedLoggedAndMarkedAndARepeatIsRefused() throws Exception {
        try (ChannelRecorder recorder = new ChannelRecorder(CHANNEL)) {
            ResponseEntity<String> first = claim("mobile=" + MOBILE + "&youkuActivityType=1&bxmId=bxm-" + MOBILE + "&uid=u1");
            assertEquals(HttpStatus.OK, first.getStatusCode());

            List<Map<String, String>> logs = recorder.await(1, 2000);
            assertEquals(1, logs.size());
            // The grant must be logged once, with p=common, mt=7, this mobile and order_status
            // SUCCESS.
            assertEquals("common", logs.get(0).get("p"));
            assertEquals("7", logs.get(0).get("mt"));
            assertEquals(MOBILE, logs.get(0).get("mobile"));
            assertEquals("SUCCESS", logs.get(0).get("order_status"));
        }
        try (Jedis jedis = redis.getResource()) {
            // After a grant, both the mobile mark and the bxm id mark for activity 1 hold "1".
            assertEquals("1", jedis.get("youku:mobile:attend:1:" + MOBILE));
            assertEquals("1", jedis.get("youku:bxmid:attend:1:bxm-" + MOBILE));
        }

        // This repeat carries no bxmId, so the mobile mark alone must block a second claim.
        ResponseEntity<String> repeat = claim("mobile=" + MOBILE + "&youkuActivityType=1");
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, repeat.getStatusCode());
        assertEquals("权益已领取，不能重复领取", repeat.getBody());
    }

    @Test
    void aClaimWithoutMobileAnswersTheValidationMessage() {
        ResponseEntity<String> response = claim("youkuActivityType=1");

        assertEquals(HttpStatus.BAD_REQUEST, response.getStatusCode());
        assertEquals("手机号不能为空", response.getBody());
    }

    @Test
    void aPurchaseStrategyWithoutThePurchaseIsRefused() {
        // No purchase mark is set for this bxm id, so the purchase strategy must refuse the claim.
        ResponseEntity<String> response = claim("mobile=" + MOBILE + "&youkuActivityType=1&strategy=purchase&bxmId=bxm-" + MOBILE);

        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, response.getStatusCode());
        assertEquals("尚未购买，无法领取该权益", response.getBody());
    }

    private ResponseEntity<String> claim(String query) {
        // Parameters go in the query string with a null body. The controller binds them like form
        // fields.
        return rest.postForEntity("/youku/order?" + query, null, String.class);
    }
}
