package com.zennerix.adscounter.rtb.common.impl.weibo;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * 微博 App: 回传到 feedback-urls.wei-bo-app，带日志中的设备号 MD5 与 company
 */
@Component
public class WeiBoAppRtbIntegration extends AbstractRtbIntegration {

    public WeiBoAppRtbIntegration() {
        // Besides the Rtb, the base class gets these five names as they stand, the device ids only
        // in their _md5 forms.
        super(Rtb.WeiBoApp, "click_id", "imei_md5", "oaid_md5", "idfa_md5", "company");
    }
}
