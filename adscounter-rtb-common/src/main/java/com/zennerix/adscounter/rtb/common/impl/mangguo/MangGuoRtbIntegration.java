package com.zennerix.adscounter.rtb.common.impl.mangguo;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractClickTrackerRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * 芒果TV: 保存点击日志，回传到日志中的 callback
 */
@Component
public class MangGuoRtbIntegration extends AbstractClickTrackerRtbIntegration {

    /**
     * Uses the click-tracking base unchanged; only the Rtb value sets it apart.
     */
    public MangGuoRtbIntegration() {
        super(Rtb.MANGGUO);
    }
}
