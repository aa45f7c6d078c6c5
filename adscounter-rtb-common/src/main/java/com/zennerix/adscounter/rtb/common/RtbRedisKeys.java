package com.zennerix.adscounter.rtb.common;

import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.KeyBuilder;

/**
 * RTB Redis 键
 */
public final class RtbRedisKeys {
    /**
     * Holds only static key builders, so it is never instantiated.
     */
    private RtbRedisKeys() {
    }

    /**
     * inads 点击日志缓存：bxmId -> KeyValueMap
     */
    public static KeyGenerator strClickCacheKey(String bxmId) {
        return () -> KeyBuilder.build("inads", "click", bxmId);
    }

    /**
     * 芒果 ip -> click_id
     */
    public static KeyGenerator strMangguoIpClickId(String ip) {
        return () -> KeyBuilder.build("mangguo", "ip", "clickid", ip);
    }

    /**
     * 媒体点击日志：click_id -> KeyValueMap
     */
    public static KeyGenerator strClickTracker(Rtb rtb, String clickId) {
        // The media's name is part of the key, so the same click id from two media gives two
        // separate entries.
        return () -> KeyBuilder.build("rtb", "click", rtb.name(), clickId);
    }

    /**
     * 广告位线上 RTB 配置：tagId -> PositionRtb
     */
    public static KeyGenerator strPositionRtb(String tagId) {
        // One entry per tagId; the same tagId always gives the same key.
        return () -> KeyBuilder.build("rtb", "position", tagId);
    }
}
