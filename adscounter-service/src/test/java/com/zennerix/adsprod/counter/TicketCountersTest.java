package com.zennerix.adsprod.counter;

import com.alibaba.fastjson.JSON;
import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adscounter.service.AdscounterServiceApplication;
import com.zennerix.adscounter.service.events.TicketShowEvent;
import com.zennerix.adsprod.counter.event.BalanceNotEnoughEvent;
import com.zennerix.adsprod.counter.event.BudgetNotEnoughOfDailyEvent;
import com.zennerix.adsprod.counter.event.TicketClickEvent;
import com.zennerix.adsprod.counter.event.TicketViewEvent;
import com.zennerix.adsprod.facade.ticket.ClickRequest;
import com.zennerix.adsprod.facade.ticket.CounterRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketService;
import com.zennerix.adsprod.facade.ticket.ViewRequest;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.EventPark;
import com.zennerix.warcar.utils.DateHelper;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import redis.clients.jedis.Jedis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The ticket counters and listeners as the service program joins them, fed the events the ad
 * server posts.
 */
@SpringBootTest(classes = {AdscounterServiceApplication.class, TicketCountersTest.Recorder.class},
        webEnvironment = SpringBootTest.WebEnvironment.NONE,
        properties = {"spring.redis.database=15", "redis.fm.database=15"})
class TicketCountersTest {

    // An id from 900000000 up, new each run. Every per-ticket key contains it, so the cleanup can
    // delete by pattern.
    private static final long ID = 900000000L + System.nanoTime() % 100000000L;
    private static final BigInteger TICKET = BigInteger.valueOf(ID);
    private static final String UID = "u-" + ID;
    private static final String POSITION = "pos-" + ID;
    // Read once at class load. A run across midnight looks at the previous day's keys.
    private static final String DAY = DateHelper.format("yyyyMMdd");
    private static final String HOME = System.getProperty("user.home");

    private static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) throws IOException {
        // The vision job, part of the program, keeps its files under the home folder.
        home = Files.createTempDirectory("counters-test");
        // Set here because this runs before the context, and so before the vision job reads the
        // home folder.
        System.setProperty("user.home", home.toString());
    }

    @Autowired
    private EventPark eventPark;

    @Autowired
    private TicketService ticketService;

    @Autowired
    private Recorder recorder;

    // JUnit makes a new instance per test, so each test gets its own connection, selected in
    // BeforeEach and closed in AfterEach.
    private final Jedis jedis = new Jedis("127.0.0.1", 6379);

    @BeforeEach
    void database() {
        jedis.select(15);
    }

    @AfterEach
    void cleanUp() {
        jedis.keys("*" + ID + "*").forEach(jedis::del);
        // These hashes are shared with other tickets and their names lack the id, so only this
        // ticket's field is removed.
        for (String shared : new String[]{"TICKET:ALL", "TICKET:STAT:CLICK:" + DAY, "TICKET:STAT:BUDGET:" + DAY, "TICKET:STAT:ASSETSBUDGET:" + DAY}) {
            jedis.hdel(shared, String.valueOf(ID));
        }
        // The position budget hash is keyed by position, not by ticket id.
        jedis.hdel("TICKET:STAT:POSITIONBUDGET:" + DateHelper.format("yyyyMMddHH"), POSITION);
        jedis.close();
    }

    @AfterAll
    static void restoreHome() throws IOException {
        System.setProperty("user.home", HOME);
        FileUtils.deleteDirectory(home.toFile());
    }

    @Test
    void aClickAndAViewAreCountedPerKey() throws Exception {
        Ticket ticket = ticket(1000);
        eventPark.post(new TicketClickEvent(this, validClick(), ticket));
        eventPark.post(new TicketViewEvent(this, request(new ViewRequest()), ticket));

        String id = String.valueOf(ID);
        // One click at price 30: click count 1, then 30 on the daily, assets and position budgets,
        // then 1 each for the user's clicks, the assets views, the creative views and the user's
        // views.
        String expected = "[1, 30, 30, 30, 1, 1, 1, 1]";
        Supplier<Object> counts = () -> Arrays.asList(jedis.hget("TICKET:STAT:CLICK:" + DAY, id),
                jedis.hget("TICKET:STAT:BUDGET:" + DAY, id), jedis.hget("TICKET:STAT:ASSETSBUDGET:" + DAY, id),
                jedis.hget("TICKET:STAT:POSITIONBUDGET:" + DateHelper.format("yyyyMMddHH"), POSITION),
                jedis.hget("TICKET:STAT:USERCLICK:" + DAY + ":" + ID, UID), jedis.hget("TICKET:STAT:ASSETSVIEW:" + POSITION, id),
                jedis.hget("TICKET:STAT:CREATIVEVIEW:" + DAY + ":" + ID, id), jedis.hget("TICKET:STAT:USERVIEW:" + DAY + ":" + ID, UID)).toString();
        await(expected, counts);
    }

    @Test
    void theClickThatBringsTheSpendToTheDailyBudgetPostsTheBudgetEvent() throws Exception {
        // With a budget of 50, the first click spends 30 and posts nothing. The second brings the
        // spend to 60 and posts the budget event.
        Ticket ticket = ticket(50);
        eventPark.post(new TicketClickEvent(this, validClick(), ticket));
        await("30", () -> jedis.hget("TICKET:STAT:BUDGET:" + DAY, String.valueOf(ID)));
        // The pause gives a late budget event time to arrive before its absence is asserted.
        Thread.sleep(200);
        assertTrue(recorder.budgetEvents.isEmpty());

        eventPark.post(new TicketClickEvent(this, validClick(), ticket));
        await(true, () -> !recorder.budgetEvents.isEmpty());
        assertEquals(TICKET, recorder.budgetEvents.get(0).getTicket().getId());
    }

    @Test
    void aUserOverTheTicketsClickRuleGetsTheTicketClosed() throws Exception {
        // With this rule, the first click leaves the ticket open and the second puts it in the
        // user's closed set.
        jedis.set("TICKET:TIMES:" + ID, "{\"entries\":[{\"cycle\":1,\"count\":2,\"type\":2}]}");
        Ticket ticket = ticket(1000);
        eventPark.post(new TicketClickEvent(this, validClick(), ticket));
        await("1", () -> jedis.hget("TICKET:STAT:USERCLICK:" + DAY + ":" + ID, UID));
        Thread.sleep(200);
        assertNull(jedis.zscore("USER:CLOSEDTICKETS:" + UID, String.valueOf(ID)));

        eventPark.post(new TicketClickEvent(this, validClick(), ticket));
        await(true, () -> jedis.zscore("USER:CLOSEDTICKETS:" + UID, String.valueOf(ID)) != null);
    }

    @Test
    void aBalanceEventPausesTheAdvertisersRunningTicket() throws Exception {
        Ticket ticket = ticket(1000);
        // Balance 0, and a ticket list holding only this ticket, so the event pauses it: status 1
        // becomes 2, with statusReason 2.
        jedis.hset("ADVERTISER:" + ID, "balance", "0");
        jedis.hset("ADVERTISER:" + ID, "tickets", "[" + ID + "]");

        eventPark.post(new BalanceNotEnoughEvent(this, ticket));

        await((byte) 2, () -> ticketService.get(TICKET).getStatus());
        assertEquals(2, JSON.parseObject(jedis.hget("TICKET:ALL", String.valueOf(ID))).getIntValue("statusReason"));
    }

    @Test
    void aTicketShowMovesTheUsersLastTwoDaysIntoTodaysFmCounts() throws Exception {
        // Yesterday is taken in yyyy-MM-dd and turned into yyyyMMdd. Its 2 plus this show gives
        // today's 3, activity 7 gets its own count of 1, and FM:LATER ends with two entries.
        String yesterday = DateHelper.format(DateHelper.parse(DateHelper.getPreDate(DateHelper.getDate()), "yyyy-MM-dd"), "yyyyMMdd");
        jedis.hset("FM:SEQ:" + UID, "SEQ:" + yesterday, "2");
        GeneralEndpoint endpoint = new GeneralEndpoint();
        endpoint.setUid(UID);
        endpoint.setTicketId(ID);
        endpoint.setActivityId(7L);

        eventPark.post(new TicketShowEvent(this, endpoint, ticket(1000)));

        await("1", () -> jedis.hget("FM:TICKETCOUNT:" + UID, String.valueOf(ID)));
        Map<String, String> seq = jedis.hgetAll("FM:SEQ:" + UID);
        assertEquals("{SEQ:" + DAY + "=3, SEQ:" + DAY + ":7=1}", new TreeMap<>(seq).toString());
        assertEquals(2, jedis.hlen("FM:LATER:" + UID));
    }

    /**
     * A running CPC ticket at 30 a click, stored where TicketService finds it.
     */
    private Ticket ticket(long budgetDaily) {
        Ticket ticket = new Ticket();
        ticket.setId(TICKET);
        ticket.setAdvertiser(TICKET);
        ticket.setStatus((byte) 1);
        ticket.setType((byte) 1);
        ticket.setSettleType((byte) 1);
        ticket.setBudgetDaily(budgetDaily);
        ticket.setPrice(30);
        // Stored as JSON under TICKET:ALL, so that TicketService.get and the listeners read this
        // ticket.
        jedis.hset("TICKET:ALL", String.valueOf(ID), JSON.toJSONString(ticket));
        return ticket;
    }

    private static ClickRequest validClick() {
        ClickRequest click = request(new ClickRequest());
        click.setValid(true);
        return click;
    }

    private static <R extends CounterRequest> R request(R request) {
        request.setTicketId(TICKET);
        request.setPosition(POSITION);
        request.setUid(UID);
        request.setAssetsId(TICKET);
        return request;
    }

    /**
     * Waits up to 5 s for the listeners, which run on the EventPark's threads.
     */
    private static void await(Object expected, Supplier<Object> actual) throws InterruptedException {
        // At most 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && !expected.equals(actual.get()); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, actual.get());
    }

    /**
     * Records the daily budget events, which no listener of the program takes.
     */
    @TestConfiguration
    static class Recorder implements EventListener<BudgetNotEnoughOfDailyEvent> {

        /**
         * The list is written on EventPark threads and read by the test thread.
         */
        private final List<BudgetNotEnoughOfDailyEvent> budgetEvents = new CopyOnWriteArrayList<>();

        @Override
        public void consume(BudgetNotEnoughOfDailyEvent event) {
            budgetEvents.add(event);
        }
    }
}
