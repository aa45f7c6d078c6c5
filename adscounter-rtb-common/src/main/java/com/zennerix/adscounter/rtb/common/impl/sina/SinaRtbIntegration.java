package com.zennerix.adscounter.rtb.common.impl.sina;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractClickTrackerRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * 新浪: 保存点击日志，回传到日志中的 callback
 */
@Component
public class SinaRtbIntegration extends AbstractClickTrackerRtbIntegration {

    /**
     * Uses the click-tracking base unchanged; only the Rtb value sets it apart.
     */
    public SinaRtbIntegration() {
        super(Rtb.SINA);
    }
}
