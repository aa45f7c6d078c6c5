/*
 * Builds the report URL for senders of type "macros" and sends it as a GET. createUrl fills
 * placeholder tokens such as __IMEI__ in the configured URL template with values from the
 * key-value map. Any token missing from the template is simply not found, and text that is not a
 * token stays as it was. getDefault and getCallbackUrl come from AbstractHttpReportingSender.
 */
package com.zennerix.adscounter.service.reporting;

import com.zennerix.adscounter.service.autoconfigure.Properties;
import com.zennerix.adscounter.service.utils.UrlHelper;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MacrosReportingSender extends AbstractHttpReportingSender {

	public MacrosReportingSender(Properties properties) {
		super(properties);
	}

	@Override
	public String getType() {
		return "macros";
	}

	@Override
	protected String createUrl(String url, KeyValueMap keyValueMap) {
		String idfa = keyValueMap.getFirst("idfa");
		String idfaMd5 = keyValueMap.getFirst("idfa_md5");
		String gaid = keyValueMap.getFirst("gaid");
		
		// An IDFA (plain or MD5) marks the device as iOS ("1"), otherwise Android ("0").
		boolean isIos = StringUtils.isNotBlank(idfa) || StringUtils.isNotBlank(idfaMd5);
		String os = isIos ? "1" : "0";

		String bxmid = keyValueMap.getFirst("bxmid");
		String callbackUrl = getCallbackUrl(bxmid);
		String timeInMillis = keyValueMap.getFirst("time");
		// The time arrives in milliseconds. NumberUtils.toLong gives 0 for null or non-numeric
		// text, so "5000" yields 5 while "abc" yields 0.
		long timeInSec = (NumberUtils.toLong(timeInMillis) / 1000);

		// The device id is the plain IDFA on iOS and the GAID otherwise. When only idfa_md5 is
		// present the device still counts as iOS, so idfa, which may be blank, is used.
		String deviceId = isIos ? idfa : gaid;
		// replaceAll reads each token as a regex, but the tokens hold only letters and
		// underscores, so they match literally. Each token ends in a double underscore, so
		// __TIME__ cannot match inside __TIME_SEC__, and likewise for the _MD5 variants.
		return url.replaceAll("__REQUEST_ID__", getDefault(keyValueMap.getFirst("bxmid")))
				.replaceAll("__PLAN_ID__", getDefault(keyValueMap.getFirst("adid")))
				.replaceAll("__CREATIVE_ID__", getDefault(keyValueMap.getFirst("createid")))
				.replaceAll("__IMEI__", getDefault(keyValueMap.getFirst("imei")))
				.replaceAll("__IDFA__", getDefault(keyValueMap.getFirst("idfa")))
				.replaceAll("__OAID__", getDefault(keyValueMap.getFirst("oaid")))
				.replaceAll("__OAID_MD5__", getDefault(keyValueMap.getFirst("oaid_md5")))
				.replaceAll("__OS__", os)
				.replaceAll("__IP__", getDefault(keyValueMap.getFirst("ip")))
				.replaceAll("__UA__", getDefault(UrlHelper.urlEncode(keyValueMap.getFirst("ua"))))
				.replaceAll("__CALLBACK__", getDefault(UrlHelper.urlEncode(callbackUrl)))
				.replaceAll("__TIME__", getDefault(timeInMillis))
				.replaceAll("__TIME_SEC__", getDefault(timeInSec > 0 ? timeInSec : null))
				.replaceAll("__ANDROID_ID__", getDefault(keyValueMap.getFirst("androidid")))
				.replaceAll("__MEDIUM_LOGIC_ID__", getDefault(keyValueMap.getFirst("bxmid")))
				.replaceAll("__IMEI_MD5__", getDefault(keyValueMap.getFirst("imei_md5")))
				.replaceAll("__IDFA_MD5__", getDefault(keyValueMap.getFirst("idfa_md5")))
				.replaceAll("__ANDROID_ID_MD5__", getDefault(keyValueMap.getFirst("androidid_md5")))
				.replaceAll("__GAID__", getDefault(keyValueMap.getFirst("gaid")))
				.replaceAll("__GAID_MD5__", getDefault(keyValueMap.getFirst("gaid_md5")))
				.replaceAll("__DEVICE_ID__", getDefault(deviceId))
				.replaceAll("__SITE_ID__", getDefault(keyValueMap.getFirst("tagid")));
	}

	@Override
	protected HttpRequestBase createHttpRequestBase(String url, KeyValueMap keyValueMap) {
		// Every value travels in the filled-in URL above, so the request needs no body.
		return new HttpGet(url);
	}

}
