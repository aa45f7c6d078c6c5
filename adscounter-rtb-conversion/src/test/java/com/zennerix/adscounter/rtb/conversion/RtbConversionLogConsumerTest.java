package com.zennerix.adscounter.rtb.conversion;

import com.zennerix.adscounter.rtb.common.ClickTracker;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegrationFactory;
import com.zennerix.adscounter.rtb.common.RtbProperties;
import com.zennerix.adscounter.rtb.common.RtbRedisKeys;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdClickEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.SummaryIncomeAdClickListener;
import com.zennerix.adsprod.facade.media.MediaProvider;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;
import com.zennerix.stubs.server.ChannelRecorder;
import com.zennerix.stubs.server.StandInServer;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.utils.UrlHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Database 15 matches the index passed to the test's own JedisPool, so both see the same keys.
 */
@SpringBootTest(properties = "spring.redis.database=15")
class RtbConversionLogConsumerTest {

    /**
     * nanoTime makes the keys and positions unique per run. Cleanup finds them by this ID.
     */
    private static final String ID = "rtbconv" + System.nanoTime();
    private static final String CHANNEL = "openlog-" + ID;
    private static final String MEDIA_CHANNEL = "media-" + ID;
    private static final String BLACK_TAGS = "adscounter.rtb.facaishu.black.tagid";

    private static JedisPool redis;
    private static StandInServer standIn;
    private static String base;
    private static File home;

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        // The Kuaishou fallback file lives under user.home.
        home = Files.createTempDirectory(ID).toFile();
        // Set before the context starts, and never restored for the rest of the JVM.
        System.setProperty("user.home", home.getPath());
        // No password, a 2000 ms timeout, database 15.
        redis = new JedisPool(new GenericObjectPoolConfig<Jedis>(), "127.0.0.1", 6379, 2000, null, 15);
        Map<String, String> options = new HashMap<>();
        options.put("openlog-channel", CHANNEL);
        options.put("media-channel", MEDIA_CHANNEL);
        standIn = StandInServer.start(0, redis, options);
        base = "http://127.0.0.1:" + standIn.getPort();
        registry.add("rtb.open-log-request-domain", () -> base + "/openlog");
        registry.add("rtb.feedback-urls.kuaishou", () -> base + "/media/kuaishou");
        registry.add("kuaishou.unit-model.url", () -> base + "/kuaishou/unit-model/report");
        registry.add("openlog.consumer.channel", () -> CHANNEL);
    }

    @Autowired
    private OpenLogEventConsumer consumer;
    @Autowired
    private RtbIntegrationFactory factory;
    @Autowired
    private RtbProperties rtbProperties;
    @Autowired
    private Updater updater;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private SummaryIncomeAdClickListener summaryIncomeAdClickListener;

    @AfterEach
    void clean() {
        try (Jedis jedis = redis.getResource()) {
            // Most keys contain ID. The added ones hide ID behind an MD5 hash or are shared, so
            // the pattern cannot find them.
            Set<String> keys = jedis.keys("*" + ID + "*");
            keys.add("qimao:device:clickid:" + DigestUtils.md5Hex(ID + "-oaid"));
            keys.add("rtb:click:YiXiao:" + DigestUtils.md5Hex(ID + "cb4"));
            keys.add(BLACK_TAGS);
            jedis.del(keys.toArray(new String[0]));
            // Hash fields are removed on their own, since the key pattern does not reach fields of
            // shared hashes.
            jedis.hdel("TICKET:ALL", ID + "-ad");
            jedis.hdel("MEDIA:PROVIDER", ID);
        }
        // The LIKE prefix matches every position id created here, since all of them start with ID.
        jdbcTemplate.update("DELETE FROM tbl_rtb_ratio_click WHERE position_id LIKE ?", ID + "%");
    }

    @AfterAll
    static void stop() {
        standIn.stop();
        redis.close();
        FileUtils.deleteQuietly(home);
    }

    @Test
    void rtbClickTrackersAreSavedAndSinaQiMaoMangGuoClickIdsKept() {
        List<Rtb> media = Arrays.asList(Rtb.GuangDianTong, Rtb.Kuaishou, Rtb.WEIBODOWNLOAD, Rtb.SINA, Rtb.QiMao, Rtb.MANGGUO);
        for (Rtb rtb : media) {
            // ip and UA are joined for the Sina key: ID + "-ip" and "-ua" give ID + "-ip-ua".
            dispatch("p", "common", "mt", "3", "rtb_id", rtb.getType(), "click_id", ID + rtb, "ip", ID + "-ip",
                    "UA", "-ua", "oaid", ID + "-oaid");
        }
        for (Rtb rtb : media) {
            // Polled for up to five seconds per Rtb. The message names the Rtb that failed.
            assertNotNull(await(() -> ((ClickTracker) factory.get(rtb)).getClickTracker(ID + rtb)), rtb.name());
        }
        try (Jedis jedis = redis.getResource()) {
            assertEquals(ID + "SINA", jedis.get("sina:ipua:clickid:" + ID + "-ip-ua"));
            // The QiMao key holds the MD5 of the oaid, which is why cleanup adds it by hash.
            assertEquals(ID + "QiMao", jedis.get("qimao:device:clickid:" + DigestUtils.md5Hex(ID + "-oaid")));
            assertEquals(ID + "MANGGUO", jedis.get("mangguo:ip:clickid:" + ID + "-ip"));
        }
    }

    @Test
    void adClickFeedsBackTwiceBySummaryIncomeRecordsTheClickAndReportsToTheUnitModel() throws Exception {
        PositionRtb config = kuaishouPosition(ID + "-click");
        config.setSummaryByIncome(true);
        config.setTargetOneRtb("summary");
        save(config);
        saveTicket(1);
        saveKuaishouClick(ID + "cb1", ID + "-click");
        try (ChannelRecorder media = new ChannelRecorder(MEDIA_CHANNEL)) {
            dispatch("p", "inads", "mt", "7", "tagid", ID + "-click", "adid", ID + "-ad", "ext", ext(ID + "cb1"),
                    "refer", refer(ID + "acc1"), "oaid", "o1");

            // Sorted lists, so arrival order does not matter. Two callbacks carry event type 2 and
            // one carries summary.
            assertEquals(Arrays.asList("/media/kuaishou 2", "/media/kuaishou 2", "/media/kuaishou summary"),
                    callbacks(media, 3, ID + "cb1"));
        }
        // Expects exactly one unit-model report for the account, with eventType "22".
        assertEquals(Arrays.asList("22"), await(() -> unitModelReports(ID + "acc1", 1)));
        assertEquals(Arrays.asList(ID + "-click"), await(() -> ratioClicks(1)).stream().map(r -> r.get("position_id")).collect(Collectors.toList()));
    }

    @Test
    void adClickSummedByIncomeWhoseAdHasNoTicketIsSkipped() {
        PositionRtb config = kuaishouPosition(ID + "-noticket");
        config.setSummaryByIncome(true);
        save(config);

        // Called directly rather than dispatched. No ticket exists for this adid, and the call
        // must not throw.
        assertDoesNotThrow(() -> summaryIncomeAdClickListener.consume(new AdClickEvent(this,
                log("p", "inads", "mt", "7", "tagid", ID + "-noticket", "adid", ID + "-removed"))));
    }

    @Test
    void adConversionSentToTheCollectorCallsTheMediaAndBxmBackAndReportsTheForm() throws Exception {
        // The callback URL carries the cb2 marker, so the bxm call passes the marker filter.
        String callback = base + "/media/bxm?cb=" + ID + "cb2";
        PositionRtb config = kuaishouPosition(ID + "-conv");
        config.setSummaryByIncome(true);
        config.setTargetOneRtb("summary");
        config.setRtbTargetCpa(100);
        save(config);
        saveTicket(4);
        saveKuaishouClick(callback, ID + "-conv");
        // The key ends with the same ID + "b2" used as bxmid below.
        updater.update("conversion:valid:" + ID + "b2", "1", 600);
        try (ChannelRecorder media = new ChannelRecorder(MEDIA_CHANNEL)) {
            KeyValueMap log = log("p", "inads", "mt", "8", "tagid", ID + "-conv", "bxmid", ID + "b2", "adid", ID + "-ad",
                    "conversion_type", "1", "ocpa_offer_price", "1000", "callback", callback, "ext", "{\"adx_id\":\"16\"}",
                    "refer", refer(ID + "acc2"), "oaid", "o2");
            new URL(log.createOpenLogRequestUri(base + "/openlog")).openStream().close();

            // "/media/bxm " ends with a space because that call has no event_type and
            // Objects.toString falls back to "".
            assertEquals(Arrays.asList("/media/bxm ", "/media/kuaishou 9", "/media/kuaishou 9", "/media/kuaishou summary"),
                    callbacks(media, 4, ID + "cb2"));
        }
        assertEquals(Arrays.asList("9"), await(() -> unitModelReports(ID + "acc2", 1)));
    }

    @Test
    void indexShowsHandKuaishouAndYixiaoClicksToRatioControl() {
        save(kuaishouPosition(ID + "-iks"));
        PositionRtb yixiao = kuaishouPosition(ID + "-iyx");
        // Built with the Kuaishou helper, then switched to YiXiao.
        yixiao.setSourceType(Rtb.YiXiao.getType());
        save(yixiao);
        // Only the Kuaishou click is saved. Yixiao gets its ad group from planid instead.
        saveKuaishouClick(ID + "cb3", ID + "-iks");
        dispatch("p", "inads", "mt", "9", "ver", "1", "tagid", ID + "-iks",
                "ext", "{\"callback\":\"" + ID + "cb3\",\"x_pkgname\":\"pkg\"}");
        dispatch("p", "inads", "mt", "9", "ver", "1", "tagid", ID + "-iyx",
                "ext", "{\"callback\":\"" + ID + "cb4\",\"planid\":\"plan\"}");

        // Kuaishou's ad group "g" comes from the saved tracker and its app from x_pkgname. Yixiao
        // has "plan" and no app.
        assertEquals(Arrays.asList(ID + "-iks g pkg", ID + "-iyx plan null"), await(() -> ratioClicks(2)).stream()
                .map(r -> r.get("position_id") + " " + r.get("ad_group_id") + " " + r.get("app")).sorted()
                .collect(Collectors.toList()));
        // The Yixiao tracker is keyed by the MD5 of the callback, the same key cleanup removes.
        assertNotNull(((ClickTracker) factory.get(Rtb.YiXiao)).getClickTracker(DigestUtils.md5Hex(ID + "cb4")));
    }

    @Test
    void activityAttendFeedsBackThroughTheFactoryAndTheKuaishouListener() throws Exception {
        save(kuaishouPosition(ID + "-att"));
        saveKuaishouClick(ID + "cb5", ID + "-att");
        try (ChannelRecorder media = new ChannelRecorder(MEDIA_CHANNEL)) {
            dispatch("p", "inads", "mt", "4", "tagid", ID + "-att", "ext", ext(ID + "cb5"));

            assertEquals(Arrays.asList("/media/kuaishou 1", "/media/kuaishou 1"), callbacks(media, 2, ID + "cb5"));
        }
    }

    @Test
    void adClickOnAPositionWithoutRtbConfigReachesOnlyTheKuaishouListener() throws Exception {
        saveKuaishouClick(ID + "cb6", ID + "-none");
        try (ChannelRecorder media = new ChannelRecorder(MEDIA_CHANNEL)) {
            dispatch("p", "inads", "mt", "7", "tagid", ID + "-none", "ext", ext(ID + "cb6"));

            // Two messages are awaited, but only one carrying the marker is expected.
            assertEquals(Arrays.asList("/media/kuaishou 2"), callbacks(media, 2, ID + "cb6"));
        }
        // A count of 0 never yields null, so the rows are read once without waiting.
        assertEquals(0, ratioClicks(0).size());
    }

    @Test
    void retryableKuaishouConversionFailureIsWrittenToTheFallbackFile() {
        saveKuaishouClick(ID + "cb7", ID + "-none");
        // put returns the previous URL, which the finally block puts back.
        String feedbackUrl = rtbProperties.getFeedbackUrls().put(Rtb.Kuaishou, base + "/closed");
        try {
            dispatch("p", "inads", "mt", "8", "conversion_type", "1", "ext", ext(ID + "cb7"));

            // Under the temporary home, since user.home was replaced.
            File file = new File(home, "rtb/kuaishou/feedback_fail.json");
            assertNotNull(await(() -> file.exists() && readQuietly(file).contains(ID + "cb7") ? file : null));
        } finally {
            rtbProperties.getFeedbackUrls().put(Rtb.Kuaishou, feedbackUrl);
        }
    }

    @Test
    void facaishuIncomePastTheOfferPriceSendsAnAdConversion() throws Exception {
        saveClickCache(ID + "fa", ID + "-fcs");
        try (ChannelRecorder openlog = new ChannelRecorder(CHANNEL)) {
            dispatch("p", "inads", "mt", "11", "json_data", facaishu(2, ID + "fa"));

            Map<String, String> conversion = openlog.await(1, 5000).get(0);
            assertEquals(Arrays.asList("inads", "8", ID + "fa", "7"), Arrays.asList(conversion.get("p"),
                    conversion.get("mt"), conversion.get("bxmid"), conversion.get("conversion_type")));
        }
        try (Jedis jedis = redis.getResource()) {
            // Summary key format: tagid, "_", adid.
            assertEquals("500", jedis.get("facaishu:summary:" + ID + "-fcs_" + ID + "-ad"));
        }
    }

    @Test
    void facaishuTagOnTheBlackListIsNotSummed() throws Exception {
        saveClickCache(ID + "fa", ID + "-fcs");
        saveClickCache(ID + "fb", ID + "-black");
        updater.update(BLACK_TAGS, ID + "-black", 600);
        try (ChannelRecorder openlog = new ChannelRecorder(CHANNEL)) {
            // Sessions go in descending order: the black-listed one is handled first.
            dispatch("p", "inads", "mt", "11", "json_data", facaishu(4, ID + "fa", ID + "fb"));

            // Two messages are awaited, but only the non-listed session may produce one.
            assertEquals(Arrays.asList(ID + "fa"), openlog.await(2, 3000).stream().map(l -> l.get("bxmid"))
                    .collect(Collectors.toList()));
        }
        try (Jedis jedis = redis.getResource()) {
            assertFalse(jedis.exists("facaishu:summary:" + ID + "-black_" + ID + "-ad"));
        }
    }

    @Test
    void kuaishouUnitModelShowAndRefundAreReported() {
        saveMediaProvider();
        dispatch("p", "inads", "mt", "6", "tagid", ID + "-um", "refer", refer(ID + "acc8"), "oaid", "o8");
        dispatch("p", "inads", "mt", "10", "tagid", ID + "-um", "refer", refer(ID + "acc8"), "oaid", "o8");

        // Sorted as strings, so "121" comes before "16".
        assertEquals(Arrays.asList("121", "16"), await(() -> unitModelReports(ID + "acc8", 2)));
    }

    private void dispatch(Object... keyValues) {
        consumer.dispatch(log(keyValues).createOpenLogRequestUri("").substring(1));
    }

    private static KeyValueMap log(Object... keyValues) {
        KeyValueMap log = new KeyValueMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            // keyValues must alternate String key and value. An odd length throws.
            log.put((String) keyValues[i], keyValues[i + 1]);
        }
        return log;
    }

    private static String ext(String callback) {
        return "{\"callback\":\"" + callback + "\"}";
    }

    /**
     * A referrer whose rtb_ext carries the Kuaishou unit-model account.
     */
    private static String refer(String account) {
        // The account JSON is URL-encoded into the rtb_ext parameter.
        return "http://m.example/land?rtb_ext=" + UrlHelper.urlEncode("{\"account_id\":\"" + account + "\"}");
    }

    private static String facaishu(int reward, String... sessions) {
        String list = Arrays.stream(sessions).map(s -> "{\"media\":\"9\",\"sessionId\":\"" + s + "\",\"orderTime\":\"t\"}")
                .collect(Collectors.joining(","));
        // facaishu(2, "a") gives
        // {"rewardDetail":[{"media":"9","reward":"2"}],"list":[{"media":"9","sessionId":"a","orderTime":"t"}]}.
        return "{\"rewardDetail\":[{\"media\":\"9\",\"reward\":\"" + reward + "\"}],\"list\":[" + list + "]}";
    }

    private static PositionRtb kuaishouPosition(String tagId) {
        PositionRtb config = new PositionRtb();
        config.setPositionId(tagId);
        config.setSourceType(Rtb.Kuaishou.getType());
        return config;
    }

    private void save(PositionRtb config) {
        updater.update(RtbRedisKeys.strPositionRtb(config.getPositionId()), config, 600);
        // The unit-model service keeps the tagid text before the first "-", so ID + "-click" finds
        // this provider under ID.
        saveMediaProvider();
    }

    private void saveMediaProvider() {
        MediaProvider provider = new MediaProvider();
        // Equal to the Kuaishou RTB type that the unit-model service requires.
        provider.setRtbType((byte) 1);
        updater.hupdate(TicketKeyGenerator.Media.provider(), ID, provider, 0);
    }

    private void saveTicket(int settleType) {
        Ticket ticket = new Ticket();
        ticket.setSettleType((byte) settleType);
        ticket.setActionType(7);
        updater.hupdate(TicketKeyGenerator.getAllTickets(), ID + "-ad", ticket, 0);
    }

    private void saveKuaishouClick(String callback, String tagId) {
        ((ClickTracker) factory.get(Rtb.Kuaishou)).saveClickTracker(log("click_id", callback, "ad_group_id", "g", "tagid", tagId));
    }

    private void saveClickCache(String bxmId, String tagId) {
        saveTicket(4);
        // Each cached click points at the shared ID + "-ad" ticket saved just before.
        updater.update(RtbRedisKeys.strClickCacheKey(bxmId), log("tagid", tagId, "adid", ID + "-ad", "ocpa_offer_price", "1500"), 600);
    }

    /**
     * The media callbacks carrying the marker, each as its path and event type, sorted.
     */
    private static List<String> callbacks(ChannelRecorder media, int count, String marker) throws InterruptedException {
        // The marker filter drops callbacks from other tests, and sorting removes arrival order.
        return media.await(count, 3000).stream().filter(c -> c.get("query").contains(marker)).map(c -> {
            KeyValueMap query = OpenLogEventConsumer.parse(c.get("query"));
            return c.get("path") + " " + Objects.toString(query.getFirst("event_type"), "");
        }).sorted().collect(Collectors.toList());
    }

    /**
     * The event types of the unit-model reports of the account, sorted; null until count have come.
     */
    private static List<String> unitModelReports(String account, int count) {
        try (Jedis jedis = redis.getResource()) {
            List<String> reports = jedis.lrange("report:kuaishou:unit-model:" + account, 0, -1);
            // Null until count reports exist, so await keeps polling.
            return reports.size() < count ? null : reports.stream()
                    .map(r -> com.alibaba.fastjson.JSON.parseObject(r).getString("eventType")).sorted().collect(Collectors.toList());
        }
    }

    private List<Map<String, Object>> ratioClicks(int count) {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "SELECT position_id, ad_group_id, app FROM tbl_rtb_ratio_click WHERE position_id LIKE ?", ID + "%");
        // Null until count rows exist, so await keeps polling.
        return rows.size() < count ? null : rows;
    }

    private static String readQuietly(File file) {
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Returning "" makes the contains check fail, so await retries.
            return "";
        }
    }

    /**
     * The probe's first non-null answer within five seconds, else null.
     */
    private static <T> T await(Supplier<T> probe) {
        // 100 tries × 50 ms sleep gives about five seconds.
        for (int i = 0; i < 100; i++) {
            T answer = probe.get();
            if (answer != null) {
                return answer;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller and stops waiting.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }
}
