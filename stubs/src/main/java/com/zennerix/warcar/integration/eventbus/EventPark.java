/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.integration.eventbus;

import com.zennerix.warcar.utils.NamedThreadFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.ResolvableType;
import org.springframework.util.ClassUtils;

/**
 * In-process event bus: post hands the event, on a thread pool, to every EventListener bean of the
 * application context whose event type accepts it. A failing listener is logged and does not stop
 * the others.
 */
public class EventPark implements ApplicationContextAware, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(EventPark.class);

    private final ExecutorService executor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors() * 2, new NamedThreadFactory("event-park"));

    private ApplicationContext applicationContext;

    private volatile Map<EventListener<Object>, Class<?>> listeners;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void post(Object event) {
        listeners().forEach((listener, eventType) -> {
            if (eventType.isInstance(event)) {
                executor.execute(() -> {
                    try {
                        listener.consume(event);
                    } catch (Exception e) {
                        log.error("Listener {} failed on {}", listener.getClass().getName(), event, e);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Map<EventListener<Object>, Class<?>> listeners() {
        if (listeners == null) {
            synchronized (this) {
                if (listeners == null) {
                    Map<EventListener<Object>, Class<?>> found = new LinkedHashMap<>();
                    for (EventListener<?> listener : applicationContext.getBeansOfType(EventListener.class).values()) {
                        Class<?> eventType = ResolvableType.forClass(ClassUtils.getUserClass(listener))
                                .as(EventListener.class).resolveGeneric(0);
                        found.put((EventListener<Object>) listener, eventType == null ? Object.class : eventType);
                    }
                    listeners = found;
                }
            }
        }
        return listeners;
    }

    @Override
    public void destroy() {
        executor.shutdownNow();
    }
}
