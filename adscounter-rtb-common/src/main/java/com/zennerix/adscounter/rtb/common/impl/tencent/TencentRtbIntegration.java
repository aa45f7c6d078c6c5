package com.zennerix.adscounter.rtb.common.impl.tencent;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractClickTrackerRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * 广点通: 保存点击日志，回传到日志中的 callback
 */
@Component
public class TencentRtbIntegration extends AbstractClickTrackerRtbIntegration {

    /**
     * Bound to Rtb.GuangDianTong, not to a value named after the class.
     */
    public TencentRtbIntegration() {
        super(Rtb.GuangDianTong);
    }
}
