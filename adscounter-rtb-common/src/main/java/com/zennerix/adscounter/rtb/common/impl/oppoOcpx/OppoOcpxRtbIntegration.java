package com.zennerix.adscounter.rtb.common.impl.oppoOcpx;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * OPPO oCPX: 回传到 feedback-urls.oppo-ocpx，带日志中的设备号、广告与包名
 */
@Component
public class OppoOcpxRtbIntegration extends AbstractRtbIntegration {

    public OppoOcpxRtbIntegration() {
        // Besides the Rtb, the base class gets these six names as they stand, customType in camel
        // case included.
        super(Rtb.OppoOcpx, "click_id", "imei_md5", "oaid", "ad_id", "package", "customType");
    }
}
