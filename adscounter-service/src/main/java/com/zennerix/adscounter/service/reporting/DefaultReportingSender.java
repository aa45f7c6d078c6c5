/*
 * Builds the report URL for senders of type "default" and sends it as a plain GET. createUrl takes
 * the configured report URL and swaps its whole query string for a fixed list of parameters read
 * from the key-value map. getDefault and getCallbackUrl come from AbstractHttpReportingSender,
 * which also decides when createUrl and createHttpRequestBase are called.
 */
package com.zennerix.adscounter.service.reporting;

import com.zennerix.adscounter.service.autoconfigure.Properties;
import com.zennerix.adscounter.service.utils.UrlHelper;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

@Configuration
public class DefaultReportingSender extends AbstractHttpReportingSender {

	public DefaultReportingSender(Properties properties) {
		super(properties);
	}

	@Override
	public String getType() {
		return "default";
	}

	@Override
	protected String createUrl(String url, KeyValueMap keyValueMap) {
		// LinkedMultiValueMap keeps insertion order, so the query string lists the parameters in
		// exactly the order they are added below.
		LinkedMultiValueMap<String, String> parameter = new LinkedMultiValueMap<>();
		// An IDFA (plain or MD5) marks the device as iOS ("1"), otherwise Android ("0").
		boolean isIos = StringUtils.isNotBlank(keyValueMap.getFirst("idfa"))
				|| StringUtils.isNotBlank(keyValueMap.getFirst("idfa_md5"));
		String os = isIos ? "1" : "0";

		String bxmid = keyValueMap.getFirst("bxmid");
		String callbackUrl = getCallbackUrl(bxmid);
		parameter.add("request_id", keyValueMap.getFirst("bxmid"));
		parameter.add("plan_id", getDefault(keyValueMap.getFirst("adid")));
		parameter.add("creative_id", getDefault(keyValueMap.getFirst("createid")));
		parameter.add("os", os);
		parameter.add("ip", getDefault(keyValueMap.getFirst("ip")));
		// The user agent is URL-encoded before it goes in, because spaces and slashes in it would
		// otherwise break the query string.
		parameter.add("ua", getDefault(UrlHelper.urlEncode(keyValueMap.getFirst("ua"))));
		parameter.add("imei_md5", getDefault(keyValueMap.getFirst("imei_md5")));
		parameter.add("androidid_md5", getDefault(keyValueMap.getFirst("androidid_md5")));
		parameter.add("oaid", getDefault(keyValueMap.getFirst("oaid")));
		parameter.add("oaid_md5", getDefault(keyValueMap.getFirst("oaid_md5")));
		parameter.add("idfa_md5", getDefault(keyValueMap.getFirst("idfa_md5")));
		parameter.add("time", getDefault(keyValueMap.getFirst("time")));
		parameter.add("medium_logic_id", getDefault(keyValueMap.getFirst("bxmid")));
		// The callback is itself a full URL, so it is encoded to keep its own '?' and '&' from
		// splitting the outer query.
		parameter.add("callback", getDefault(UrlHelper.urlEncode(callbackUrl)));
		parameter.add("imei", getDefault(keyValueMap.getFirst("imei")));
		parameter.add("androidid", getDefault(keyValueMap.getFirst("androidid")));
		parameter.add("idfa", getDefault(keyValueMap.getFirst("idfa")));

        return UriComponentsBuilder.fromUriString(url).replaceQueryParams(parameter).build().toString();
	}

	@Override
	protected HttpRequestBase createHttpRequestBase(String url, KeyValueMap keyValueMap) {
		// Every value travels in the URL built above, so the request needs no body.
		return new HttpGet(url);
	}

}
