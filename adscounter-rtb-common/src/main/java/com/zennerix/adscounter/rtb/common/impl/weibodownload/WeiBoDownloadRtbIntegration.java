package com.zennerix.adscounter.rtb.common.impl.weibodownload;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.AbstractClickTrackerRtbIntegration;

import org.springframework.stereotype.Component;

/**
 * 微博下载: 保存点击日志，回传到日志中的 callback
 */
@Component
public class WeiBoDownloadRtbIntegration extends AbstractClickTrackerRtbIntegration {

    /**
     * Uses the click-tracking base unchanged; only Rtb.WEIBODOWNLOAD sets it apart.
     */
    public WeiBoDownloadRtbIntegration() {
        super(Rtb.WEIBODOWNLOAD);
    }
}
