/*
 * Kuaishou listener for index-show events: the click id comes from the ext key "callback", the ad
 * group is left to the stored click tracker, and the app is the package name in ext.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.index;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.rtb.common.control.RatioControlRtbIntegration;
import com.zennerix.adscounter.rtb.common.impl.kuaishou.KuaishouRtbIntegration;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.IndexShowEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
public class KuaishouIndexShowEventListener extends AbstractSmartControlIndexShowEventListener implements EventListener<IndexShowEvent> {

    public KuaishouIndexShowEventListener(KuaishouRtbIntegration rtbIntegration, RatioControlRtbIntegration ratioControlRtbIntegration) {
        super(rtbIntegration, ratioControlRtbIntegration);
    }

    @Override
    protected String getClickIdNameOnExt() {
        return "callback";
    }

    @Override
    protected String getAdGroupIdNameOnExt() {
        // Null makes the base class call getAdGroupIdValue, which is not overridden here and
        // returns null, so the ad group can only come from a saved tracker.
        return null;
    }

    @Override
    protected String getApp(IndexShowEvent event) {
        // Parses ext again, apart from the base class; a blank ext or any failure yields a null
        // app rather than stopping the click.
        try {
            KeyValueMap keyValueMap = event.getLog();
            String ext = keyValueMap.getFirst("ext");
            if (StringUtils.isBlank(ext)) {
                return null;
            }
            JSONObject jsonObject = JSONObject.parseObject(ext);
            return jsonObject.getString("x_pkgname");
        }catch (Exception e){
            log.warn("parseObject: {}", e.getMessage());
            return null;
        }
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
