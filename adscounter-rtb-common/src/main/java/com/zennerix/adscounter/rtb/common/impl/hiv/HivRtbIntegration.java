package com.zennerix.adscounter.rtb.common.impl.hiv;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * Hiv: 回传到 referrer 中的 callback
 */
@Component
public class HivRtbIntegration extends AbstractRtbIntegration {

    /**
     * Only binds Rtb.Hiv; every step is the base class default.
     */
    public HivRtbIntegration() {
        super(Rtb.Hiv);
    }
}
