package com.zennerix.adscounter.ocpx.constant;

import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.KeyBuilder;

/**
 * oCPX Redis 键
 */
public final class OcpxKeyGenerator {
    private OcpxKeyGenerator() {
    }

    /**
     * 设备号(大写MD5) -> 点击日志
     */
    public static KeyGenerator stringOcpxDeviceCache(String deviceMd5) {
        // No case normalization happens here, so writers and readers must pass the MD5 in the same
        // case.
        return () -> KeyBuilder.build("ocpx", "device", deviceMd5);
    }

    /**
     * 美团OCPS：OAID MD5 -> 点击日志
     */
    public static KeyGenerator stringMeituanOcpsCache(String oaidMd5) {
        return () -> KeyBuilder.build("ocpx", "meituanocps", oaidMd5);
    }
}
