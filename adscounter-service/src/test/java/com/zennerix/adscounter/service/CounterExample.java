package com.zennerix.adscounter.service;

import com.zennerix.adscounter.model.EffectEndpoint;
import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adscounter.service.events.EffectEvent;
import com.zennerix.adscounter.service.events.TicketClickAsyncEvent;
import com.zennerix.adscounter.service.events.TicketShowEvent;
import com.zennerix.adsprod.counter.event.BalanceNotEnoughEvent;
import com.zennerix.adsprod.counter.event.BudgetNotEnoughOfHourlyEvent;
import com.zennerix.adsprod.counter.event.TicketClickEvent;
import com.zennerix.adsprod.counter.event.TicketViewEvent;
import com.zennerix.adsprod.facade.ticket.ClickRequest;
import com.zennerix.adsprod.facade.ticket.CounterRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.facade.ticket.TicketService;
import com.zennerix.adsprod.facade.ticket.ViewRequest;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.integration.eventbus.EventPark;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.KeyBuilder;

import java.math.BigInteger;
import java.time.LocalTime;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Example: the ad server's part for one ticket (arguments: ticket id, uid, position as
 * appKey-business, asset id). Starts the service program's context on a free port, posts one event
 * of each kind the ad server posts, counts one activity join and prints the Redis values they
 * wrote. The counters post their own events from the click; the ticket stays as each pause left it.
 */
public final class CounterExample {

    /**
     * Static so that the helpers reach the context without passing it. It is set once in main.
     */
    private static ConfigurableApplicationContext context;

    public static void main(String[] args) throws Exception {
        BigInteger ticketId = new BigInteger(args[0]);
        String uid = args[1];
        String position = args[2];
        // The position must hold a dash. "app-banner" gives appKey "app" and business "ad-banner".
        // Without a dash, the split at the business line throws.
        String appKey = position.split("-")[0];
        BigInteger assetsId = new BigInteger(args[3]);
        // Port 0 lets Spring pick a free port, so the example runs beside a service already
        // listening. The user's own arguments are passed on as well.
        context = new SpringApplicationBuilder(AdscounterServiceApplication.class).run(ArrayUtils.add(args, "--server.port=0"));
        try {
            Ticket ticket = context.getBean(TicketService.class).get(ticketId);
            GeneralEndpoint endpoint = new GeneralEndpoint();
            endpoint.setUid(uid);
            endpoint.setTicketId(ticketId.longValue());
            endpoint.setActivityId(1L);
            endpoint.setAssetsId(assetsId.toString());
            endpoint.setAppKey(appKey);
            endpoint.setBusiness("ad-" + position.split("-")[1]);
            endpoint.setDirect(1);
            EffectEndpoint effect = new EffectEndpoint();
            effect.setStatus("1");
            effect.setAppKey(appKey);
            effect.setBusiness(endpoint.getBusiness());
            effect.setActivityId(1L);
            effect.setTicketId(ticketId.longValue());
            effect.setMt(7);
            effect.setOrderId("order-" + uid);
            ClickRequest click = request(new ClickRequest(), ticketId, uid, position, assetsId);
            click.setValid(true);
            // All five events go out before the single pause, so their listeners run side by side.
            post(new TicketClickEvent(context, click, ticket),
                    new TicketViewEvent(context, request(new ViewRequest(), ticketId, uid, position, assetsId), ticket),
                    new TicketShowEvent(context, endpoint, ticket), new TicketClickAsyncEvent(context, endpoint, ticket),
                    new EffectEvent(context, effect));
            // The hour is read once. A run that crosses an hour boundary prints the previous
            // hour's key.
            String hour = DateHelper.format("yyyyMMddHH");
            print("jedisPool", null, TicketKeyGenerator.Statistics.getClickOfDaily(), TicketKeyGenerator.Statistics.getBudgetOfDaily(),
                    TicketKeyGenerator.Statistics.getClickOfDaily(ticketId), TicketKeyGenerator.Statistics.getPositionHourBudget(hour),
                    TicketKeyGenerator.Statistics.getAssetsBudgetOfDaily(DateHelper.format("yyyyMMdd")),
                    TicketKeyGenerator.Statistics.getTicketAllAssetsView(position), TicketKeyGenerator.Statistics.getTicketDailyCreativeView(ticketId.toString()),
                    TicketKeyGenerator.Statistics.getViewOfDaily(ticketId));
            print("fmJedisPool", null, TicketKeyGenerator.TicketFm.getLaterUser(uid), TicketKeyGenerator.TicketFm.getSeqLatelyUser(uid),
                    TicketKeyGenerator.TicketFm.getUserEveryTicketCount(uid));
            print("jedisPool", 3, () -> KeyBuilder.build("AD", "DIRECT", "TICKET", "MATERIAL", "CLICK", position));
            String effectKey = KeyBuilder.build(DateHelper.format("yyyy-MM-dd"), appKey, effect.getBusiness(), 1L, ticketId, 7);
            print("oldJedisPool", 11, () -> KeyBuilder.build("adShopMsgClickKeys", DateHelper.format("yyyy-MM-dd"), 7));
            // The effect key is counted with pfcount because print would only fetch the raw value
            // of its string-typed record. It lives on database 11 of the old pool.
            try (Jedis jedis = pool("oldJedisPool").getResource()) {
                jedis.select(11);
                System.out.println(effectKey + " (distinct orders) = " + jedis.pfcount(effectKey));
            }

            printTicket("TicketClickEvent", ticketId);
            // The hour values are passed as they are. At 23 o'clock, now + 1 is 24.
            int now = LocalTime.now().getHour();
            post(new BudgetNotEnoughOfHourlyEvent(context, ticket, true, now, now, now + 1));
            printTicket("BudgetNotEnoughOfHourlyEvent", ticketId);
            print("jedisPool", null, TicketKeyGenerator.Temp.getTimelineOutOfBudget(ticketId));
            post(new BalanceNotEnoughEvent(context, ticket));
            printTicket("BalanceNotEnoughEvent", ticketId);

            context.getBean(SspUserService.class).plusActivityJoin(appKey, position, uid);
            String date = DateHelper.getDate();
            print("jedisPool", null, () -> KeyBuilder.build("ADX", "COUNTER", "ACTIVITY_JOIN", "SSP", date, appKey),
                    () -> KeyBuilder.build("ADX", "COUNTER", "ACTIVITY_JOIN", "SSP", "POSITION", date, appKey, position));
            // The stand-in adsmanager server's record of the cost warning (its Redis, database 0).
            print("jedisPool", 0, () -> "adsmanager:ticket:cost:log");
        } finally {
            // Closing in finally stops the context, and so lets the process exit, even when an
            // event or a print throws.
            context.close();
        }
    }

    private static <R extends CounterRequest> R request(R request, BigInteger ticketId, String uid, String position, BigInteger assetsId) {
        request.setTicketId(ticketId);
        request.setUid(uid);
        request.setPosition(position);
        request.setAssetsId(assetsId);
        return request;
    }

    /**
     * Posts the events and gives their listeners a second.
     */
    private static void post(Object... events) throws InterruptedException {
        for (Object event : events) {
            context.getBean(EventPark.class).post(event);
        }
        // The pause is fixed and nothing is checked. Listeners slower than a second print values
        // from before their write.
        Thread.sleep(1000);
    }

    /**
     * Prints the ticket as stored after the event named.
     */
    private static void printTicket(String event, BigInteger ticketId) {
        try (Jedis jedis = pool("jedisPool").getResource()) {
            System.out.println(event + ": TICKET:ALL " + ticketId + " = "
                    + jedis.hget(TicketKeyGenerator.getAllTickets().generateKey(), ticketId.toString()));
        }
    }

    /**
     * Prints each key's value on the pool's Redis (on the database given, else the pool's own).
     */
    private static void print(String pool, Integer database, KeyGenerator... keys) {
        try (Jedis jedis = pool(pool).getResource()) {
            if (database != null) {
                jedis.select(database);
            }
            for (KeyGenerator key : keys) {
                String name = key.generateKey();
                String type = jedis.type(name);
                // A list shows only its last element. A missing key has type "none", falls through
                // to get and prints null.
                Object value = "hash".equals(type) ? jedis.hgetAll(name) : "set".equals(type) ? jedis.smembers(name)
                        : "zset".equals(type) ? jedis.zrange(name, 0, -1) : "list".equals(type) ? jedis.lrange(name, -1, -1) : jedis.get(name);
                System.out.println(name + " = " + value);
            }
        }
    }

    private static JedisPool pool(String name) {
        // Pools are found by bean name, so the program must define jedisPool, fmJedisPool and
        // oldJedisPool.
        return context.getBean(name, JedisPool.class);
    }
}
