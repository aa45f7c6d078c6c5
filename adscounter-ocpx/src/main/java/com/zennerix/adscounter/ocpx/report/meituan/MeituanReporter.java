/*
 * Turns a click log into a MeituanRequest and hands it to MeituanIntegration together with a
 * feedback callback that records each exchange through a logging writer. Device fields still
 * holding unfilled __MACRO__ placeholders are blanked, and a missing action time or OS is derived.
 * The report URL is picked from MeituanProperties by advertiser and track type. The feedback URL
 * is URL-encoded before being set, and for Qutoutiao clicks the click id inside it is
 * double-encoded first. Clicks with no source are dropped.
 */
package com.zennerix.adscounter.ocpx.report.meituan;

import com.zennerix.adscounter.integration.meituan.MeituanFeedback;
import com.zennerix.adscounter.integration.meituan.MeituanIntegration;
import com.zennerix.adscounter.integration.meituan.MeituanProperties;
import com.zennerix.adscounter.integration.meituan.MeituanRequest;
import com.zennerix.adscounter.integration.meituan.MeituanResponse;
import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.model.constant.Constants;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.logging.extension.CustomLoggingWriter;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.TypeHelper;
import com.zennerix.warcar.utils.UrlHelper;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Configuration
public class MeituanReporter implements Reporter {

    /**
     * Matches a whole value that starts and ends with two underscores, as in __OAID__.
     */
    private static final Pattern MACRO_REGEX = Pattern.compile("^__.*__$");

    private final MeituanProperties meituanProperties;
    private final MeituanIntegration meituanIntegration;
    private final MeituanFeedback meituanFeedback;

	public MeituanReporter(MeituanProperties meituanProperties,
			MeituanIntegration meituanIntegration,
			@Qualifier("customLoggingWriterForOcpxClickReporting") CustomLoggingWriter customLoggingWriter) {
		this.meituanProperties = meituanProperties;
		this.meituanIntegration = meituanIntegration;
		// One callback instance is built here and shared by every report call. It holds only the
		// writer.
		this.meituanFeedback = new DefaultMeituanFeedbackImpl(customLoggingWriter);
	}

	@Override
	public void report(KeyValueMap clickLog, String bxmFeedbackUrl) {

        /*
         * 来源
         */
		final String source = clickLog.getFirst("source");
		// Without a source, nothing is sent and no feedback record is written.
		if(StringUtils.isBlank(source)){
			return;
		}
        
        final String idfaMd5 = clearMacroValue(clickLog.getFirst("idfa_md5"));
        final String imeiMd5 = clearMacroValue(clickLog.getFirst("imei_md5"));

        final String oaid = clearMacroValue(clickLog.getFirst("oaid"));
		final String oaidMd5 = clearMacroValue(clickLog.getFirst("oaid_md5"));
        // Falls back to the current epoch milliseconds when action_time is absent or blank.
        final String actionTime = Optional.ofNullable(clickLog.getFirst("action_time"))
                .filter(StringUtils::isNotBlank)
                .orElseGet(() -> TypeHelper.castToString(System.currentTimeMillis()));
        // x_os wins when present. Otherwise a non-blank idfa_md5 after macro clearing means ios,
        // so a click whose idfa_md5 was only a placeholder counts as android.
        final String os = Optional.ofNullable(clickLog.getFirst("x_os"))
                .filter(StringUtils::isNotBlank)
                .orElseGet(() -> StringUtils.isNotBlank(idfaMd5) ? "ios" : "android");
        final String trackType = clickLog.getFirst("trackType");
        final String medium = clickLog.getFirst("medium");
        final String csite = clickLog.getFirst("csite");
        final String promotionType = clickLog.getFirst("promotion_type");
        final String monitorType = clickLog.getFirst("monitor_type");

        MeituanRequest request = new MeituanRequest()
                .setSource(source)
                .setAppType(os)
                .setImeiMd5(imeiMd5)
                .setIdfaMd5(idfaMd5)
                .setOaid(oaid)
                .setOaidMd5(oaidMd5);
		// rtbAdvertiser() returns MeiTuan in this class, so the exposure or click URL is used
		// here. The YouXuan click URL applies only when that method returns MeiTuanYouXuan.
		if (RtbAdvertiser.MeiTuanYouXuan == rtbAdvertiser()) {
			request.setReportUrl(meituanProperties.getYouXuanReportClickUrl());
		} else {
            // A null or any other trackType falls through to the click URL.
            if (Objects.equals(Constants.TrackType.EXPOSURE.toString(), trackType)) {
                request.setReportUrl(meituanProperties.getReportExposureUrl());
            } else {
                request.setReportUrl(meituanProperties.getReportClickUrl());
            }
        }

		request.addExtend("app", "group");
		request.addExtend("coderesp", "true");
		// monitor_type falls back to click when blank. medium, csite and promotion_type are added
		// as read, even when null.
		request.addExtend("monitor_type", StringUtils.isBlank(monitorType) ? "click" : monitorType);
        request.addExtend("mt_channel", "meituanunion");
        request.addExtend("action_time", actionTime);
        request.addExtend("medium", medium);
        request.addExtend("csite", csite);
        request.addExtend("promotion_type", promotionType);

        // 趣头条的 click_id 需二次编码后替换回传地址中的参数
        if (RtbMedia.QUTOUTIAO.getType().equals(clickLog.getFirst("bxmmedia"))) {
            String clickId = clickLog.getFirst("click_id");
            if (StringUtils.isNotBlank(clickId)) {
				// Encoded twice here and once more with the whole feedback URL below, so in the
				// final request click_id carries three layers of encoding while other query values
				// carry one.
				String encodedClickId = UrlHelper.urlEncode(UrlHelper.urlEncode(clickId));
                // build() without encode() keeps the already-encoded value unchanged. Only the
                // click_id parameter is replaced.
                bxmFeedbackUrl = UriComponentsBuilder.fromUriString(bxmFeedbackUrl).replaceQueryParam("click_id", encodedClickId).build().toString();
            }
        }
		request.setFeedbackUrl(UrlHelper.urlEncode(bxmFeedbackUrl));
		
		meituanIntegration.report(request, meituanFeedback);
	}

	@Override
	public RtbAdvertiser rtbAdvertiser() {
		return RtbAdvertiser.MeiTuan;
	}
	
	private static class DefaultMeituanFeedbackImpl implements MeituanFeedback{

        private final CustomLoggingWriter customLoggingWriter;
        
        private DefaultMeituanFeedbackImpl(CustomLoggingWriter customLoggingWriter){
            this.customLoggingWriter = customLoggingWriter;
        }
        
		@Override
		public void call(MeituanRequest request, MeituanResponse response, String requestUri, Throwable throwable) {
			// Exchanges without a request URI leave no record.
			if(StringUtils.isBlank(requestUri)){
				return ;
			}
			
			UriComponents uriComponents = UriComponentsBuilder.fromUriString(requestUri).build();
			MultiValueMap<String, String> params = uriComponents.getQueryParams();
			Map<String, String> writeParams = Maps.newHashMap();
			// Flattens the query parameters to their first value each. Later values of a repeated
			// key are dropped, and a key with an empty list is skipped.
			for (Map.Entry<String, List<String>> entry : params.entrySet()) {
				List<String> list = entry.getValue();
				if(CollectionUtils.isNotEmpty(list)){
					writeParams.put(entry.getKey(), list.get(0));
				}
			}
			// Written after the loop, so url, responseBody and exception override any query
			// parameter of the same name.
			writeParams.put("url", requestUri);
			writeParams.put("responseBody", JsonHelper.convert(response));
			if (Objects.nonNull(throwable)) {
				writeParams.put("exception", throwable.getMessage());
			}
            customLoggingWriter.write(writeParams);
        }
    }

    /**
     * Returns an empty string for a placeholder such as __IMEI_MD5__ that was left unfilled. Null,
     * blank and real values pass through unchanged.
     */
    private String clearMacroValue(String value) {
        if (StringUtils.isNotBlank(value) && MACRO_REGEX.matcher(value).find()) {
            return "";
        }
        return value;
    }
}
