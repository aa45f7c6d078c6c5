package com.zennerix.adscounter.rtb.common.impl.wifiocpx;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * WiFi 万能钥匙 oCPX: 回传到 feedback-urls.wifi-ocpx，带日志中的 cid、sid、stime、os 与设备号
 */
@Component
public class WifiOcpxRtbIntegration extends AbstractRtbIntegration {

    public WifiOcpxRtbIntegration() {
        // Besides the Rtb, the base class gets these seven names as they stand; here there is no
        // click_id among them.
        super(Rtb.WifiOcpx, "cid", "sid", "stime", "os", "idfa", "mac", "imei");
    }
}
