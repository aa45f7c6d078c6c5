package com.zennerix.adscounter.rtb.common.impl.qimaoOcpx;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;
import com.zennerix.warcar.utils.UrlHelper;

import org.springframework.stereotype.Component;

/**
 * 七猫小说 oCPX: the click id is the (URL-encoded) callback.
 */
@Component
public class QiMaoOcpxIntegration extends AbstractRtbIntegration {

    public QiMaoOcpxIntegration() {
        super(Rtb.QiMaoOcpx);
    }

    @Override
    protected String callbackUrl(FeedbackRequest request) {
        // The click id carries the callback URL-encoded, so it is decoded here to get the address
        // to call.
        return UrlHelper.urlDecode(request.getClickId());
    }
}
