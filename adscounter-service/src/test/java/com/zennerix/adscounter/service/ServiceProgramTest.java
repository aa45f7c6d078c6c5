package com.zennerix.adscounter.service;

import com.zennerix.adscounter.facade.SspUserFacadeService;
import com.zennerix.adscounter.facade.model.SspUserData;
import com.zennerix.adscounter.service.scheduler.VisionUploadScheduler;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;
import com.zennerix.stubs.server.StandInServer;
import com.zennerix.warcar.utils.DateHelper;

import feign.FeignException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cloud.openfeign.FeignClientBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The random port and Redis database 15 keep this run apart from a running service. The test
 * channel keeps the consumer off the live log feed.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.redis.database=15", "redis.fm.database=15", "openlog.consumer.channel=openlog-service-test"})
class ServiceProgramTest {

    // The nanoTime suffix makes every key unique to the run, and the cleanup deletes by this id.
    private static final String ID = "svc-test-" + System.nanoTime();
    private static final String HOME = System.getProperty("user.home");

    private static JedisPool redis;
    private static StandInServer standIn;
    private static Path dir;

    @DynamicPropertySource
    static void standIn(DynamicPropertyRegistry registry) throws IOException {
        dir = Files.createTempDirectory("service-test");
        // The vision job keeps its files under the home folder.
        System.setProperty("user.home", dir.toString());
        redis = new JedisPool("127.0.0.1", 6379);
        standIn = StandInServer.start(0, redis, Collections.singletonMap("upload-dir", dir.resolve("uploads").toString()));
        registry.add("vision.upload-url", () -> "http://127.0.0.1:" + standIn.getPort() + "/vision/upload");
        registry.add("user.facade.url", () -> "http://127.0.0.1:" + standIn.getPort());
    }

    @Autowired
    private OpenLogEventConsumer consumer;

    @Autowired
    private VisionUploadScheduler visionUploadScheduler;

    @Autowired
    private SspUserService sspUserService;

    @Autowired
    private ApplicationContext context;

    @LocalServerPort
    private int port;

    @AfterAll
    static void stop() throws IOException {
        try (Jedis jedis = redis.getResource()) {
            // Databases 0 and 1 hold the cheat keys and the user mapping, and database 15 the
            // counters.
            for (int db : new int[]{0, 1, 15}) {
                jedis.select(db);
                jedis.keys("*" + ID + "*").forEach(jedis::del);
            }
        }
        standIn.stop();
        redis.close();
        // Home is restored before the temporary folder it pointed to is deleted.
        System.setProperty("user.home", HOME);
        FileUtils.deleteDirectory(dir.toFile());
    }

    @Test
    void anAdConversionLogIsCountedForTheDay() throws Exception {
        // The same log twice: the count must reach 2 while the adid set still holds one member.
        consumer.dispatch("p=inads&mt=8&bxmid=" + ID + "&adid=77");
        consumer.dispatch("p=inads&mt=8&bxmid=" + ID + "&adid=77");

        String date = DateHelper.getDate();
        try (Jedis jedis = redis.getResource()) {
            jedis.select(15);
            String count = "AD:COUNTER:CONVERSION_NUM:" + date + ":" + ID;
            String adids = "AD:COUNTER:CONVERSION_SET_ADID:" + date + ":" + ID;
            // Polls for up to 50 × 50 ms = 2.5 s before the assertions.
            for (int i = 0; i < 50 && !("2".equals(jedis.get(count)) && jedis.exists(adids)); i++) {
                Thread.sleep(50);
            }
            assertEquals("2", jedis.get(count));
            assertEquals(Collections.singleton("77"), jedis.smembers(adids));
        }
    }

    @Test
    void aVisionRunUploadsOneFileOfCheatIdsPerDatabase() throws Exception {
        try (Jedis jedis = redis.getResource()) {
            jedis.select(0);
            jedis.set("CHEAT:dev:" + ID + "-a", "1");
            jedis.set("CHEAT:dev:" + ID + "-b", "1");
            jedis.select(1);
            jedis.set("CHEAT:ip:" + ID + "-c", "1");
        }

        visionUploadScheduler.execute();

        String day = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd"));
        // Only this run's lines are compared, because other CHEAT keys in the same databases land
        // in the same file. Database 0 gives the inads file and database 1 the adx file.
        assertEquals(Arrays.asList(ID + "-a", ID + "-b"), ours(day + "_inads.bxm"));
        assertEquals(Collections.singletonList(ID + "-c"), ours(day + "_adx.bxm"));
    }

    @Test
    void joinsCountedByCuidReachTheSspFacadeAndMoreThan999CuidsAreRefused() {
        try (Jedis jedis = redis.getResource()) {
            // u1 and u2 map to c1 and c2, and u3 has no mapping. u1 joins with no position and is
            // found only without one, while u2 joins on p1 and is found in both queries.
            jedis.hset("user:mapping:" + ID, "u1", "c1");
            jedis.hset("user:mapping:" + ID, "u2", "c2");
        }
        sspUserService.plusActivityJoin(ID, null, "u1");
        sspUserService.plusActivityJoin(ID, "p1", "u2");
        sspUserService.plusActivityJoin(ID, "p1", "u3");
        // The client calls this server on its random port, so the query passes through the HTTP
        // facade.
        SspUserFacadeService facade = new FeignClientBuilder(context)
                .forType(SspUserFacadeService.class, "adscounter-service-v2").url("http://127.0.0.1:" + port).build();

        String date = DateHelper.getDate();
        String[] cuids = {"c1", "c2", "u3"};
        assertEquals("{c1=true, c2=true, u3=false}", joins(facade.getUserData(ID, null, cuids, date)));
        assertEquals("{c1=false, c2=true, u3=false}", joins(facade.getUserData(ID, "p1", cuids, date)));

        String[] many = IntStream.range(0, 1000).mapToObj(i -> "c" + i).toArray(String[]::new);
        // 1000 cuids are refused with status 500, while 999 are accepted and give one row each.
        assertEquals(500, assertThrows(FeignException.class, () -> facade.getUserData(ID, null, many, date)).status());
        assertEquals(999, facade.getUserData(ID, null, Arrays.copyOf(many, 999), date).size());
    }

    /**
     * The lines of the uploaded file that this test's keys gave, sorted.
     */
    private static List<String> ours(String file) throws IOException {
        Path uploaded = dir.resolve("uploads").resolve(file);
        assertTrue(Files.exists(uploaded), file + " uploaded");
        return Files.readAllLines(uploaded, StandardCharsets.UTF_8).stream().filter(l -> l.startsWith(ID)).sorted()
                .collect(Collectors.toList());
    }

    private static String joins(List<SspUserData> data) {
        Map<String, Boolean> joins = new TreeMap<>();
        // The TreeMap orders the cuids, so toString compares as a fixed string.
        data.forEach(d -> joins.put(d.getCuid(), d.getIsActivityJoin()));
        return joins.toString();
    }
}
