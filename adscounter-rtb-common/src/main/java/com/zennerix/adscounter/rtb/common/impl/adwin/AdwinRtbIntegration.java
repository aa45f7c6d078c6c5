package com.zennerix.adscounter.rtb.common.impl.adwin;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * Adwin: 回传到 referrer 中的 callback
 */
@Component
public class AdwinRtbIntegration extends AbstractRtbIntegration {

    public AdwinRtbIntegration() {
        // No logKeys, so event_type is the only parameter appended to the callback.
        super(Rtb.Adwin);
    }
}
