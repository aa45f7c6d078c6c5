package com.zennerix.adscounter.rtb.common.impl.xingtui;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * 星推: 回传到 referrer 中的 callback
 */
@Component
public class XingTuiRtbIntegration extends AbstractRtbIntegration {

    public XingTuiRtbIntegration() {
        // Only binds Rtb.XingTui; every step is the base class default.
        super(Rtb.XingTui);
    }
}
