/*
 * Caches each click log in Redis for 48 hours under a key built from the upper-case MD5 hex of the
 * device OAID, so a later step can match that OAID back to its click. Nothing is sent over the
 * network here.
 */
package com.zennerix.adscounter.ocpx.report.meituanocps;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.constant.OcpxKeyGenerator;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MeituanOcpsReporter implements Reporter {
    private final JedisUpdater jedisUpdater;
    /**
     * The cache lifetime in seconds: 60 * 60 * 48 = 172800, which is two days.
     */
    private static final Integer EXPIRE_SECOND = 60 * 60 * 48;

    public MeituanOcpsReporter(JedisUpdater jedisUpdater) {
        this.jedisUpdater = jedisUpdater;
    }


    @Override
    public void report(KeyValueMap clickLog, String bxmFeedbackUrl) {
        String oaid = clickLog.getFirst("oaid");
        String oaidMd5 = clickLog.getFirst("oaid_md5");


        /*
         * 按 OAID 的 MD5 缓存点击日志，用来后续匹配 OAID
         */
        if (StringUtils.isNotBlank(oaidMd5)) {
            // A supplied oaid_md5 is used exactly as given, with no change to its case.
            jedisUpdater.update(OcpxKeyGenerator.stringMeituanOcpsCache(oaidMd5), clickLog, EXPIRE_SECOND);
        } else if (StringUtils.isNotBlank(oaid)) {
            // A raw OAID is upper-cased before hashing, so "ab12" and "AB12" give the same key. If
            // both fields are blank, nothing is cached.
            jedisUpdater.update(OcpxKeyGenerator.stringMeituanOcpsCache(DigestUtils.md5Hex(oaid.toUpperCase()).toUpperCase()), clickLog, EXPIRE_SECOND);
        }
    }

    @Override
    public RtbAdvertiser rtbAdvertiser() {
        return RtbAdvertiser.MeiTuanOcps;
    }
}
