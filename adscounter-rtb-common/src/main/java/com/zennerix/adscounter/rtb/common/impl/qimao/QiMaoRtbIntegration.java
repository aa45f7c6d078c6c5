package com.zennerix.adscounter.rtb.common.impl.qimao;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractClickTrackerRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 七猫: 保存点击日志，回传到日志中的 callback
 */
@Component
public class QiMaoRtbIntegration extends AbstractClickTrackerRtbIntegration {

    /**
     * Order is priority: an earlier name beats every later one.
     */
    private static final String[] DEVICE_IDS = {"imei", "oaid", "idfa", "androidid"};

    public QiMaoRtbIntegration() {
        super(Rtb.QiMao);
    }

    /**
     * The log's first device id (imei, oaid, idfa, androidid); with md5, a plain id is given as its
     * MD5 and an id the log has only as name_md5 is given too.
     *
     * @return the device id, null when the log has none
     */
    public static String findDeviceIdInMap(KeyValueMap log, boolean md5) {
        // Each name is tried plain, then as name_md5, before the next name. With md5, a log
        // holding imei_md5 "ABC" and oaid "x" gives "abc". Without md5 it gives "x".
        for (String name : DEVICE_IDS) {
            String id = log.getFirst(name);
            if (StringUtils.isNotBlank(id)) {
                return md5 ? DigestUtils.md5Hex(id) : id;
            }
            // Hashed forms count only when md5 is asked for; otherwise they are skipped.
            String hashed = log.getFirst(name + "_md5");
            if (md5 && StringUtils.isNotBlank(hashed)) {
                // Lowercased to match the lowercase hex that md5Hex gives for plain ids.
                return hashed.toLowerCase();
            }
        }
        return null;
    }
}
