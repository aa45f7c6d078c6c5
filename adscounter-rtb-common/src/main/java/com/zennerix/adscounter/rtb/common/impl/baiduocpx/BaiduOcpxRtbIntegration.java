package com.zennerix.adscounter.rtb.common.impl.baiduocpx;

import com.zennerix.adscounter.rtb.common.FailType;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;
import com.zennerix.warcar.utils.UrlHelper;
import com.zennerix.warcar.utils.http.OkHttpUtils;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 百度 oCPX: the click id is the (URL-encoded) callback; a_type is the event type, and sign the MD5 of
 * the callback so far followed by the log's akey.
 */
@Component
public class BaiduOcpxRtbIntegration extends AbstractRtbIntegration {

    public BaiduOcpxRtbIntegration() {
        super(Rtb.BaiduOcpx);
    }

    @Override
    protected String callbackUrl(FeedbackRequest request) throws RtbIntegrationException {
        String akey = request.getKeyValueMap().getFirst("akey");
        // Both are needed to build and sign the address; a missing one fails before any request.
        if (StringUtils.isBlank(request.getClickId()) || StringUtils.isBlank(akey)) {
            throw new RtbIntegrationException(FailType.InvalidRequest, "baidu ocpx needs a click id and an akey");
        }
        // The click id is decoded back into the callback address, and a_type is added to it.
        String url = OkHttpUtils.appendParams(UrlHelper.urlDecode(request.getClickId()),
                Collections.<String, Object>singletonMap("a_type", request.getEventType()));
        // The signed text is the address with a_type, followed by the akey. The sign itself is
        // added last and is not part of the signed text.
        return url + "&sign=" + DigestUtils.md5Hex(url + akey);
    }

    @Override
    protected Map<String, Object> params(FeedbackRequest request) {
        // No parameters, so nothing is added after the sign.
        return Collections.emptyMap();
    }
}
