package com.zennerix.adscounter.pdd.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.pdd.query.config.ConversionProperties;
import com.zennerix.stubs.server.ChannelRecorder;
import com.zennerix.stubs.server.StandInServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A real port is needed because the route is called over HTTP through TestRestTemplate.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class QueryOrderReportTest {

    private static final String CHANNEL = "openlog-pdd-query-test";

    private static Path ordersFile;
    private static JedisPool redis;
    private static StandInServer standIn;

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        ordersFile = Files.createTempFile("pdd-orders", ".json");
        redis = new JedisPool("127.0.0.1", 6379);
        Map<String, String> options = new HashMap<>();
        options.put("pdd-orders", ordersFile.toString());
        // The id and secret must match the properties below; the refused-sign test breaks this by
        // changing the secret.
        options.put("pdd-client-id", "test-client");
        options.put("pdd-client-secret", "test-secret");
        options.put("openlog-channel", CHANNEL);
        standIn = StandInServer.start(0, redis, options);
        String base = "http://127.0.0.1:" + standIn.getPort();
        registry.add("conversion.open-log-domain", () -> base + "/openlog");
        registry.add("conversion.pdd-url", () -> base + "/pdd/api/router");
        registry.add("conversion.pdd-client-id", () -> "test-client");
        registry.add("conversion.pdd-client-secret", () -> "test-secret");
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ConversionProperties conversionProperties;

    /**
     * The refused-sign test changes the shared properties bean. Restoring the secret keeps later
     * tests signing correctly.
     */
    @AfterEach
    void restoreSecret() {
        conversionProperties.setPddClientSecret("test-secret");
    }

    @AfterAll
    static void stop() throws IOException {
        standIn.stop();
        redis.close();
        Files.deleteIfExists(ordersFile);
    }

    @Test
    void sendsOneConversionPerPaidOrSettledOrderThatCarriesABxmId() throws Exception {
        // Status 0 gives conversion type 5 and status 5 gives type 7. The order without
        // custom_parameters must send nothing.
        writeOrders(order("paid", 0, "bxm-paid"), order("settled", 5, "bxm-settled"), order("anonymous", 0, null));

        // The test waits for three logs while two are expected, so a log from the anonymous order
        // would appear.
        List<Map<String, String>> logs = queryOrderReport(3);

        assertEquals(Arrays.asList("bxm-paid:5", "bxm-settled:7"), logs.stream()
                .peek(l -> assertEquals("inads", l.get("p")))
                .peek(l -> assertEquals("8", l.get("mt")))
                .map(l -> l.get("bxmid") + ":" + l.get("conversion_type")).sorted().collect(Collectors.toList()));
    }

    @Test
    void aRefusedSignSendsNothingAndTheRouteStillAnswers() throws Exception {
        conversionProperties.setPddClientSecret("wrong-secret");
        writeOrders(order("paid", 0, "bxm-paid"));

        // Even with a refused sign, the route reports success and no log arrives within the wait.
        assertTrue(queryOrderReport(1).isEmpty());
    }

    private List<Map<String, String>> queryOrderReport(int atMost) throws InterruptedException {
        try (ChannelRecorder recorder = new ChannelRecorder(CHANNEL)) {
            String body = rest.getForObject("/pdd/queryOrderReport", String.class);
            // successed is checked in both tests, including when the order query itself fails.
            assertTrue(JSON.parseObject(body).getBooleanValue("successed"), body);
            return recorder.await(atMost, 2000);
        }
    }

    private static JSONObject order(String sn, int status, String customParameters) {
        return new JSONObject().fluentPut("order_sn", sn).fluentPut("order_id", sn).fluentPut("order_status", status)
                .fluentPut("custom_parameters", customParameters).fluentPut("goods_id", 1L)
                .fluentPut("order_modify_at", System.currentTimeMillis() / 1000 - 60);
    }

    private static void writeOrders(JSONObject... orders) throws IOException {
        Files.write(ordersFile, JSON.toJSONString(orders).getBytes(StandardCharsets.UTF_8));
    }
}
