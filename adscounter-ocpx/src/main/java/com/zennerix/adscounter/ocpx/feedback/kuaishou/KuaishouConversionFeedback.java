/*
 * Wraps Kuaishou click ids so the whole value survives storage, then unwraps them at conversion
 * time to send feedback. update rewrites the click log's click_id as URL-safe Base64. feedback
 * reverses that encoding, reads the "callback" query parameter from the decoded URL and hands that
 * parameter to the Kuaishou integration as the click id. The two methods must agree on the
 * encoding, so changing one means changing the other.
 */
package com.zennerix.adscounter.ocpx.feedback.kuaishou;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.kuaishou.KuaishouRtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.StringHelper;
import com.zennerix.warcar.utils.UrlHelper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * <p> Description: 快手转化回传接口实现类 </p>
 *
 */
@Configuration
public class KuaishouConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(KuaishouConversionFeedback.class);

    private final KuaishouRtbIntegration kuaishouRtbIntegration;

    public KuaishouConversionFeedback(KuaishouRtbIntegration kuaishouRtbIntegration) {
        this.kuaishouRtbIntegration = kuaishouRtbIntegration;
    }

    @Override
    public void update(KeyValueMap clickLog) {
        String clickId = clickLog.getFirst("click_id");
        // A blank or missing click_id is left as it is; only non-blank ids are encoded, using the
        // URL-safe alphabet without padding.
        if (StringUtils.isNotBlank(clickId)) {
            clickLog.put("click_id", Base64.encodeBase64URLSafeString(StringHelper.convert(clickId)));
        }
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        byte[] base64 = Base64.decodeBase64(clickId);
        String callbackUrl = StringHelper.convert(base64);
        // The decoded click id is treated as a URL. Only its first "callback" parameter value, not
        // the whole URL, becomes the click id sent to Kuaishou.
        String callback = UrlHelper.getFirstValueOfParamName(callbackUrl, "callback");
        try {
            kuaishouRtbIntegration.doFeedback(FeedbackRequest.builder()
                    .keyValueMap(feedbackLog)
                    .eventType(targetType)
                    .clickId(callback)
                    .build(), 2);
        } catch (RtbIntegrationException e) {
            log.error("[kuaishou] doFeedback: ", e);
        }
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.KUAISHOU;
    }

}
