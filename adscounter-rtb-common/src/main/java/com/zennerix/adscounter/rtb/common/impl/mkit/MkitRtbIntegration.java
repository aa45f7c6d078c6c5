package com.zennerix.adscounter.rtb.common.impl.mkit;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * Mkit: 回传到 referrer 中的 callback
 */
@Component
public class MkitRtbIntegration extends AbstractRtbIntegration {

    /**
     * Only binds Rtb.Mkit; every step is the base class default.
     */
    public MkitRtbIntegration() {
        super(Rtb.Mkit);
    }
}
