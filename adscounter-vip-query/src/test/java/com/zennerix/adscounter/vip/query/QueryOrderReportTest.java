package com.zennerix.adscounter.vip.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zennerix.adscounter.dal.entity.TblAdRtbOrder;
import com.zennerix.adscounter.dal.service.ITblAdRtbOrderService;
import com.zennerix.adscounter.vip.query.config.QueryProperties;
import com.zennerix.stubs.server.ChannelRecorder;
import com.zennerix.stubs.server.StandInServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Both Redis settings point at database 15, the same database as the test's own pool, so the app
 * and the test read and write the same keys.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.redis.database=15", "inads.jedis.database=15"})
class QueryOrderReportTest {

    private static final String CHANNEL = "openlog-vip-query-test";
    // The nanoTime part keeps this run's order ids and Redis keys apart from other runs, and
    // cleanUp deletes only what starts with it.
    private static final String PREFIX = "vip-test-" + System.nanoTime() + "-";
    // The English locale keeps the month name and AM/PM marker English whatever the JVM locale is.
    // KK is the 0-11 hour, so noon is written "00 ... PM".
    private static final String TIME = new SimpleDateFormat("MMM dd,yyyy KK:mm:ss aa", Locale.ENGLISH)
            .format(new Date(System.currentTimeMillis() - 5 * 60 * 1000));

    private static Path ordersFile;
    private static JedisPool redis;
    private static StandInServer standIn;

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        ordersFile = Files.createTempFile("taofenba-orders", ".json");
        redis = new JedisPool(new GenericObjectPoolConfig<Jedis>(), "127.0.0.1", 6379, 2000, null, 15);
        Map<String, String> options = new HashMap<>();
        options.put("taofenba-orders", ordersFile.toString());
        options.put("taofenba-partner-id", "test-partner");
        options.put("taofenba-secret", "test-secret");
        options.put("openlog-channel", CHANNEL);
        standIn = StandInServer.start(0, redis, options);
        String base = "http://127.0.0.1:" + standIn.getPort();
        registry.add("taofenba.url", () -> base + "/tfb/orders");
        registry.add("taofenba.partner-id", () -> "test-partner");
        registry.add("taofenba.secret", () -> "test-secret");
        registry.add("conversion.url", () -> base + "/openlog?p=inads");
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ITblAdRtbOrderService orderService;

    @Autowired
    private QueryProperties queryProperties;

    @AfterEach
    void cleanUp() {
        // Deletes only rows whose ids carry this run's prefix, and only the two keys the tests
        // set.
        orderService.remove(new QueryWrapper<TblAdRtbOrder>().likeRight(TblAdRtbOrder.ORDER_ID, PREFIX));
        try (Jedis jedis = redis.getResource()) {
            jedis.del(PREFIX + "sbid", "inads:click:" + PREFIX + "bxm");
        }
        // QueryProperties is a shared bean in the cached context, so a wrong secret left here
        // would carry into later tests.
        queryProperties.setSecret("test-secret");
    }

    @AfterAll
    static void stop() throws IOException {
        standIn.stop();
        redis.close();
        Files.deleteIfExists(ordersFile);
    }

    @Test
    void storesANewPaidOrderAndMovesAStoredOrderToSettledSendingOneConversionEach() throws Exception {
        try (Jedis jedis = redis.getResource()) {
            jedis.set(PREFIX + "sbid", PREFIX + "bxm");
            // The click record's tagid and adid are expected to be copied onto the new order.
            jedis.set("inads:click:" + PREFIX + "bxm", "{\"tagid\":[\"k1-42\"],\"adid\":[\"9001\"]}");
        }
        orderService.save(new TblAdRtbOrder().setOrderId(PREFIX + "stored").setStatus(31).setBxmId(PREFIX + "stored-bxm"));
        // outerCode "<prefix>sbid@@BXM" ties the new order to the sbid key set above.
        writeOrders(order("new", 31, TIME, null, null).fluentPut("outerCode", PREFIX + "sbid@@BXM"),
                order("stored", 33, null, null, TIME));

        List<Map<String, String>> conversions = queryOrderReport(2);

        // Expected type 5 for the new paid order (status 31) and 7 for the order moved to settled
        // (33). Sorting makes the check independent of arrival order.
        assertEquals(Arrays.asList(PREFIX + "bxm:5", PREFIX + "stored-bxm:7"), conversions.stream()
                .peek(c -> assertEquals("8", c.get("mt")))
                .map(c -> c.get("bxmid") + ":" + c.get("conversion_type")).sorted().collect(Collectors.toList()));
        TblAdRtbOrder added = stored("new");
        assertEquals(PREFIX + "sbid", added.getSbid());
        assertEquals(PREFIX + "bxm", added.getBxmId());
        assertEquals("k1-42", added.getTagId());
        assertEquals("9001", added.getAdId());
        assertEquals("5", added.getSendBxmStaus());
        TblAdRtbOrder settled = stored("stored");
        assertEquals(33, settled.getStatus());
        assertEquals("7", settled.getSendBxmStaus());
    }

    @Test
    void anOrderReturnedUnderTwoTimeTypesIsStoredAndNotifiedOnce() throws Exception {
        try (Jedis jedis = redis.getResource()) {
            jedis.set(PREFIX + "sbid", PREFIX + "bxm");
        }
        // Having both a trade and a settle time makes the order come back under two time types,
        // yet it must give one row and one conversion.
        writeOrders(order("twice", 33, TIME, null, TIME).fluentPut("outerCode", PREFIX + "sbid@@BXM"));

        List<Map<String, String>> conversions = queryOrderReport(2);

        assertEquals(1, conversions.size());
        assertEquals("7", conversions.get(0).get("conversion_type"));
        assertEquals(1, orderService.count(new QueryWrapper<TblAdRtbOrder>().eq(TblAdRtbOrder.ORDER_ID, PREFIX + "twice")));
    }

    @Test
    void aStoredPaidOrderSettledInTheTradeAndSettleFeedsSendsOneSettleConversion() throws Exception {
        orderService.save(new TblAdRtbOrder().setOrderId(PREFIX + "paid").setStatus(31).setBxmId(PREFIX + "paid-bxm"));
        writeOrders(order("paid", 33, TIME, null, TIME));

        List<Map<String, String>> conversions = queryOrderReport(2);

        assertEquals(1, conversions.size());
        assertEquals("7", conversions.get(0).get("conversion_type"));
        assertEquals(33, stored("paid").getStatus());
    }

    @Test
    void aPageAnsweredWithAnErrorCodeStoresAndSendsNothing() throws Exception {
        queryProperties.setSecret("wrong-secret");
        writeOrders(order("refused", 31, TIME, null, null).fluentPut("outerCode", PREFIX + "sbid@@BXM"));

        assertTrue(queryOrderReport(1).isEmpty());
        assertEquals(0, orderService.count(new QueryWrapper<TblAdRtbOrder>().likeRight(TblAdRtbOrder.ORDER_ID, PREFIX)));
    }

    @Test
    void aFeedRowWithoutAStatusLeavesItsStoredOrderAsItIs() throws Exception {
        orderService.save(new TblAdRtbOrder().setOrderId(PREFIX + "nostatus").setStatus(31).setBxmId(PREFIX + "ns-bxm"));
        writeOrders(order("nostatus", 31, TIME, null, null).fluentRemove("status"));

        assertTrue(queryOrderReport(1).isEmpty());
        assertEquals(31, stored("nostatus").getStatus());
    }

    @Test
    void pagesAnsweredWithAnErrorStatusLeaveTheConnectionsToTheNextPull() throws Exception {
        String url = queryProperties.getUrl();
        queryProperties.setUrl(url.replace("/tfb/orders", "/tfb/no-such-api"));
        try {
            // The pull against a missing path must still report success.
            assertTrue(JSON.parseObject(rest.getForObject("/tfb/queryOrderReport", String.class)).getBooleanValue("successed"));
        } finally {
            // The URL is restored in finally so that a failed assertion cannot leave later tests
            // on the missing path.
            queryProperties.setUrl(url);
        }
        orderService.save(new TblAdRtbOrder().setOrderId(PREFIX + "later").setStatus(31).setBxmId(PREFIX + "later-bxm"));
        writeOrders(order("later", 33, null, null, TIME));

        // A pull that follows the failed one must still deliver.
        assertEquals(1, queryOrderReport(1).size());
    }

    private List<Map<String, String>> queryOrderReport(int atMost) throws InterruptedException {
        try (ChannelRecorder recorder = new ChannelRecorder(CHANNEL)) {
            String body = rest.getForObject("/tfb/queryOrderReport", String.class);
            assertTrue(JSON.parseObject(body).getBooleanValue("successed"), body);
            return recorder.await(atMost, 1500);
        }
    }

    // More than one row can carry the order id, so the highest id is taken. No row fails the test.
    private TblAdRtbOrder stored(String suffix) {
        return orderService.listByOrderIds(Arrays.asList(PREFIX + suffix)).stream()
                .max(Comparator.comparing(TblAdRtbOrder::getId)).orElseThrow(AssertionError::new);
    }

    private static JSONObject order(String suffix, int status, String tradeTime, String receiveTime, String settleTime) {
        return new JSONObject().fluentPut("tradeId", PREFIX + suffix).fluentPut("status", status)
                .fluentPut("itemId", 1001L).fluentPut("itemTitle", "item").fluentPut("itemNum", 1)
                .fluentPut("realPayFee", 9.9).fluentPut("realCommission", 0.5)
                .fluentPut("tradeTime", tradeTime).fluentPut("receiveTime", receiveTime).fluentPut("settleTime", settleTime);
    }

    private static void writeOrders(JSONObject... orders) throws IOException {
        // Overwrites the file, so the feed holds only the current test's orders.
        Files.write(ordersFile, JSON.toJSONString(orders).getBytes(StandardCharsets.UTF_8));
    }
}
