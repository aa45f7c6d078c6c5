/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk.listener.eventbus;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.UrlHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.SmartLifecycle;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * Reads the log lines the collector publishes on a Redis channel and posts, for each bus bean, the
 * lines of its production whose mt is bound (and whose condition holds) as events on its EventPark.
 */
public class OpenLogEventConsumer implements SmartLifecycle {

    private static final Logger log = LoggerFactory.getLogger(OpenLogEventConsumer.class);

    private final Map<OpenLogEventBusBean, List<OpenLogEventConfig>> registrations = new LinkedHashMap<>();

    private final String redisHost;

    private final int redisPort;

    private final String channel;

    private volatile boolean running;

    private volatile JedisPubSub subscription;

    public OpenLogEventConsumer(List<OpenLogEventBusBean> busBeans, String redisHost, int redisPort, String channel) {
        for (OpenLogEventBusBean busBean : busBeans) {
            List<OpenLogEventConfig> configs = new ArrayList<>();
            busBean.bindTo(configs);
            registrations.put(busBean, configs);
            log.info("OpenLog consumer {} binds {} log types of {}", busBean.getId(), configs.size(), busBean.getProduction());
        }
        this.redisHost = redisHost;
        this.redisPort = redisPort;
        this.channel = channel;
    }

    /**
     * Parses one log line (a URL-encoded query string); null parses as empty.
     */
    public static KeyValueMap parse(String line) {
        KeyValueMap record = new KeyValueMap();
        for (String pair : line == null ? new String[0] : line.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                record.add(UrlHelper.urlDecode(eq < 0 ? pair : pair.substring(0, eq)),
                        eq < 0 ? "" : UrlHelper.urlDecode(pair.substring(eq + 1)));
            }
        }
        return record;
    }

    /**
     * Dispatches one log line (a query string).
     */
    public void dispatch(String line) {
        KeyValueMap record = parse(line);
        registrations.forEach((busBean, configs) -> {
            if (!Objects.equals(record.getFirst("p"), busBean.getProduction().getName())) {
                return;
            }
            for (OpenLogEventConfig config : configs) {
                if (Objects.equals(record.getFirst("mt"), config.getMt())
                        && (config.getCondition() == null || config.getCondition().test(record))) {
                    post(busBean, config, record.deepCopy());
                }
            }
        });
    }

    private void post(OpenLogEventBusBean busBean, OpenLogEventConfig config, KeyValueMap record) {
        try {
            OpenLogEvent event = config.getEventType()
                    .getConstructor(Object.class, KeyValueMap.class).newInstance(this, record);
            busBean.getEventPark().post(event);
        } catch (ReflectiveOperationException e) {
            log.error("Cannot build {} for {}", config.getEventType(), busBean.getId(), e);
        }
    }

    @Override
    public void start() {
        running = true;
        Thread thread = new Thread(this::subscribe, "openlog-consumer");
        thread.setDaemon(true);
        thread.start();
    }

    private void subscribe() {
        while (running) {
            try (Jedis jedis = new Jedis(redisHost, redisPort)) {
                subscription = new JedisPubSub() {
                    @Override
                    public void onMessage(String channel, String message) {
                        dispatch(message);
                    }
                };
                jedis.subscribe(subscription, channel);
            } catch (Exception e) {
                log.warn("OpenLog subscription to {}:{} lost: {}", redisHost, redisPort, e.getMessage());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    @Override
    public void stop() {
        running = false;
        JedisPubSub current = subscription;
        if (current != null && current.isSubscribed()) {
            current.unsubscribe();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
