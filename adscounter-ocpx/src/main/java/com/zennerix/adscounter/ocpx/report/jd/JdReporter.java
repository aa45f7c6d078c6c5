/*
 * Stores each click log in Redis under keys derived from device ids for 48 hours instead of
 * calling an advertiser endpoint, so a later lookup by hashed device id can find the click. Raw
 * OAID and IDFA values each yield two keys: the MD5 of the uppercased id and the MD5 of the id as
 * given. Pre-hashed MD5 fields are uppercased and used directly, so every key ends in uppercase
 * hex. Blank fields add no key.
 */
package com.zennerix.adscounter.ocpx.report.jd;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.constant.OcpxKeyGenerator;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 按设备号缓存点击数据
 *
 */
@Configuration
public class JdReporter implements Reporter {

	private static final Logger log = LoggerFactory.getLogger(JdReporter.class);
	
	private final JedisUpdater jedisUpdater;
	
	public JdReporter(JedisUpdater jedisUpdater){
	    this.jedisUpdater = jedisUpdater;
    }

	/*
	 * key 48小时, value 上报数据
	 */
	private static final Integer EXPIRE_SECOND = 2 * 24 * 3600;
	
	@Override
	public void report(KeyValueMap clickLog, String bxmFeedbackUrl) {
		final String oaid = clickLog.getFirst("oaid");
		final String idfa = clickLog.getFirst("idfa");
		final String oaidMd5 = clickLog.getFirst("oaid_md5");
		final String idfaMd5 = clickLog.getFirst("idfa_md5");

        //***** OAID *****//
        if(StringUtils.isNotBlank(oaid)){
            jedisUpdater.update(OcpxKeyGenerator.stringOcpxDeviceCache(md5(oaid)), clickLog, EXPIRE_SECOND);
            // For an id such as abc-1, this line hashes abc-1 while the line above hashed ABC-1,
            // so either casing used on the lookup side finds the click. An id already in uppercase
            // yields the same key twice, and the second write goes to that same key.
            jedisUpdater.update(OcpxKeyGenerator.stringOcpxDeviceCache(md5Default(oaid)), clickLog, EXPIRE_SECOND);
        }

        
        //***** IDFA *****//
        if(StringUtils.isNotBlank(idfa)){
            jedisUpdater.update(OcpxKeyGenerator.stringOcpxDeviceCache(md5(idfa)), clickLog, EXPIRE_SECOND);
            jedisUpdater.update(OcpxKeyGenerator.stringOcpxDeviceCache(md5Default(idfa)), clickLog, EXPIRE_SECOND);
        }
        
        if(StringUtils.isNotBlank(oaidMd5)){
            // Uppercasing matches the uppercase hex produced by md5 and md5Default, so a
            // pre-hashed value and a raw id hashed here land on the same key.
            jedisUpdater.update(OcpxKeyGenerator.stringOcpxDeviceCache(oaidMd5.toUpperCase()), clickLog, EXPIRE_SECOND);
        }
        
        if(StringUtils.isNotBlank(idfaMd5)){
            jedisUpdater.update(OcpxKeyGenerator.stringOcpxDeviceCache(idfaMd5.toUpperCase()), clickLog, EXPIRE_SECOND);
        }
	}

	@Override
	public RtbAdvertiser rtbAdvertiser() {
		return RtbAdvertiser.Jd;
	}
	
	private String md5(final String device){
		return DigestUtils.md5Hex(device.toUpperCase()).toUpperCase();
	}
	
	private String md5Default(final String device){
		return DigestUtils.md5Hex(device).toUpperCase();
	}
}
