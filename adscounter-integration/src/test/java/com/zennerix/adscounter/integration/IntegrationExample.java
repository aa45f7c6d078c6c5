package com.zennerix.adscounter.integration;

import com.zennerix.adscounter.integration.adsmanager.AdsmanagerService;
import com.zennerix.adscounter.integration.adsmedia.AdsmediaService;
import com.zennerix.adscounter.integration.didi.DidiIntegration;
import com.zennerix.adscounter.integration.didi.DidiRequest;
import com.zennerix.adscounter.integration.impl.UserIntegration;
import com.zennerix.adscounter.integration.meituan.MeituanIntegration;
import com.zennerix.adscounter.integration.meituan.MeituanProperties;
import com.zennerix.adscounter.integration.meituan.MeituanRequest;
import com.zennerix.adscounter.integration.taobao.TaobaoIntegration;
import com.zennerix.adscounter.integration.taobao.TaobaoProperties;
import com.zennerix.adscounter.integration.taobao.TaobaoRequest;
import com.zennerix.adscounter.integration.yoqu.YoquIntegration;
import com.zennerix.adscounter.integration.yoqu.YoquRequest;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;

import java.math.BigInteger;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Protocol;

/**
 * Example: joins the integrations with the beans a program gives them, calls each public call once
 * against the stand-in server and prints its result (not the JD send, whose URL is fixed in its
 * code). The tests start the same class.
 */
@SpringBootApplication
public class IntegrationExample {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * The pool is closed when the context shuts down, which the try-with-resources in main
     * triggers.
     */
    @Bean(destroyMethod = "close")
    public JedisPool jedisPool(@Value("${spring.redis.host}") String host, @Value("${spring.redis.port}") int port,
                               @Value("${spring.redis.database}") int database) {
        // No password is given. The database index comes from spring.redis.database, which the
        // test sets to 15.
        return new JedisPool(new GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }

    @Bean
    public JedisFetcher jedisFetcher(JedisPool jedisPool) {
        return new JedisFetcher(jedisPool);
    }

    public static void main(String[] args) throws Exception {
        // Closing the context at the end of the block closes the Redis pool and ends the program
        // after the calls.
        try (ConfigurableApplicationContext context = SpringApplication.run(IntegrationExample.class, args)) {
            // Report URLs come from the properties beans, so these calls go to whatever endpoint
            // is configured.
            MeituanRequest meituan = new MeituanRequest().setSource("example").setAppType("A").setOaid("oaid-1")
                    .setFeedbackUrl("http://127.0.0.1/feedback")
                    .setReportUrl(context.getBean(MeituanProperties.class).getReportClickUrl());
            print("meituan click report", context.getBean(MeituanIntegration.class).report(meituan));
            DidiRequest didi = new DidiRequest();
            // Only event_type is set. Any other blank parameter would be left out of the request
            // anyway.
            didi.getParameters().put("event_type", "1");
            print("didi report", context.getBean(DidiIntegration.class).report(didi));
            TaobaoRequest taobao = new TaobaoRequest().setTaskId("task-1").setOaid("oaid-1")
                    .setReportUrl(context.getBean(TaobaoProperties.class).getReportClickUrl());
            print("taobao report", context.getBean(TaobaoIntegration.class).report(taobao));
            print("yoqu report", context.getBean(YoquIntegration.class).report(YoquRequest.builder().adAgent("agent")
                    .chainCode("chain").taskId("task-1").eventType(YoquRequest.EVENT_TYPE_CLICK).oaid("oaid-1").build()));
            print("adsmedia entrance of position 1001", context.getBean(AdsmediaService.class).getUrl("1001"));
            print("cuid of uid-1", context.getBean(UserMappingIntegration.class).getByUid("app-1", "uid-1"));
            // This call returns nothing, so the "sent" printed below only means it finished
            // without an exception.
            context.getBean(UserIntegration.class).saveTagsForGetui("uid-1", "::1", "example");
            print("getui tags of uid-1", "sent");
            print("ticket 1", context.getBean(TicketServiceIntegration.class).get(BigInteger.ONE));
            print("adsmanager cost log of ticket 1",
                    context.getBean(AdsmanagerService.class).addTicketCostLog(BigInteger.ONE, 1.5, 0.5, "example", 1L));
        }
    }

    /**
     * Plain concatenation is used, so a null result prints as "null" instead of failing.
     */
    private static void print(String call, Object result) {
        System.out.println(call + ": " + result);
    }
}
