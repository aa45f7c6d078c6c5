/*
 * Yixiao listener: takes the click id from ext "callback" and the ad group from ext "planid",
 * hashes the click id, and reports no app name.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.index;

import com.zennerix.adscounter.rtb.common.control.RatioControlRtbIntegration;
import com.zennerix.adscounter.rtb.common.impl.yixiao.YiXiaoRtbIntegration;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.IndexShowEvent;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
public class YixiaoIndexShowEventListener extends AbstractSmartControlIndexShowEventListener implements EventListener<IndexShowEvent> {

    public YixiaoIndexShowEventListener(YiXiaoRtbIntegration rtbIntegration, RatioControlRtbIntegration ratioControlRtbIntegration) {
        super(rtbIntegration, ratioControlRtbIntegration);
    }

    @Override
    protected String getClickIdNameOnExt() {
        return "callback";
    }

    @Override
    protected String getAdGroupIdNameOnExt() {
        // A blank planid leaves the ad group to the stored tracker lookup.
        return "planid";
    }

    @Override
    protected String getApp(IndexShowEvent event) {
        return null;
    }

    @Override
    protected String updateClickId(String clickId) {
        // The 32-character lowercase MD5 hex is what gets stored as click_id and used for the
        // tracker lookup, so trackers match only on the hashed id.
        return DigestUtils.md5Hex(clickId);
    }

    /**
     * Subscribed entry point with concurrent delivery allowed; all work is done by the base class.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(IndexShowEvent event) {
        super.consume(event);
    }
}
