package com.zennerix.stubs.server;

import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * Test helper: records the log lines the stand-in collector publishes on a channel, each parsed
 * into its first values by name.
 */
public final class ChannelRecorder implements AutoCloseable {

    private final BlockingQueue<Map<String, String>> lines = new LinkedBlockingQueue<>();

    private final CountDownLatch subscribed = new CountDownLatch(1);

    private final JedisPubSub pubSub = new JedisPubSub() {
        @Override
        public void onSubscribe(String channel, int subscribedChannels) {
            subscribed.countDown();
        }

        @Override
        public void onMessage(String channel, String message) {
            lines.add(OpenLogEventConsumer.parse(message).toSingleValueMap());
        }
    };

    public ChannelRecorder(String channel) throws InterruptedException {
        Thread thread = new Thread(() -> {
            try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
                jedis.subscribe(pubSub, channel);
            }
        }, "channel-recorder");
        thread.setDaemon(true);
        thread.start();
        subscribed.await(5, TimeUnit.SECONDS);
    }

    /**
     * @return the lines that arrive within the wait, stopping early once count have arrived
     */
    public List<Map<String, String>> await(int count, long millis) throws InterruptedException {
        List<Map<String, String>> got = new ArrayList<>();
        long deadline = System.currentTimeMillis() + millis;
        while (got.size() < count) {
            Map<String, String> line = lines.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line == null) {
                break;
            }
            got.add(line);
        }
        return got;
    }

    @Override
    public void close() {
        pubSub.unsubscribe();
    }
}
