/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.integration.listeners;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Indexes the application context's beans of type V by the key getKey gives each of them.
 */
public abstract class AbstractBeanBus<K, V> implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    private volatile Map<K, V> beans;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    protected abstract Class<V> getInstanceClazz();

    protected abstract K getKey(String beanName, V bean);

    /**
     * @return the bean registered under the key, null when there is none
     */
    public V get(K key) {
        if (beans == null) {
            Map<K, V> found = new HashMap<>();
            applicationContext.getBeansOfType(getInstanceClazz()).forEach((name, bean) -> found.put(getKey(name, bean), bean));
            beans = found;
        }
        return beans.get(key);
    }
}
