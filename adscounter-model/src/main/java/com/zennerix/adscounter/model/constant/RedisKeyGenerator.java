package com.zennerix.adscounter.model.constant;

import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.KeyBuilder;

/**
 * Redis 键
 */
public final class RedisKeyGenerator {
    private RedisKeyGenerator() {
    }

    /**
     * 七猫设备号 -> click_id
     */
    public static String strQiMaoDeviceClickId(String deviceId) {
        // Unlike the other methods, this returns the key string itself rather than a KeyGenerator.
        return KeyBuilder.build("qimao", "device", "clickid", deviceId);
    }

    /**
     * 新浪 ip+ua -> click_id
     */
    public static KeyGenerator strSinaIpUaClickId(String ipUa) {
        // The key is built each time the generator is asked, from the ipUa captured here.
        return () -> KeyBuilder.build("sina", "ipua", "clickid", ipUa);
    }

    /**
     * 海外媒体配置：conf_id -> OverseasAdvertMediaConfig
     */
    public static KeyGenerator hashOverseasConfigKey() {
        return () -> KeyBuilder.build("overseas", "config");
    }

    /**
     * 海外点击缓存：clickid -> OverseasClickCache
     */
    public static KeyGenerator hashOverseasClickIdKey(String clickId) {
        return () -> KeyBuilder.build("overseas", "click", clickId);
    }

    /**
     * 海外转化事件名映射：offerId -> {event_name: conversion_type}
     */
    public static KeyGenerator hashEventNameMappingKey() {
        return () -> KeyBuilder.build("overseas", "eventname", "mapping");
    }

    /**
     * 已购买（有效转化）标记
     */
    public static KeyGenerator strConversionValid(String bxmId) {
        return () -> KeyBuilder.build("conversion", "valid", bxmId);
    }
}
