/*
 * Turns index-show logs into click notifications for ratio control. It reads the JSON "ext" field
 * and takes the callback and the package name from it. It then looks up the click tracker stored
 * for that callback through the Kuaishou integration. Finally it hands the tracker, its ad group
 * id and the package name to ratio control. A blank ext, a blank or unparseable callback, or no
 * tracker for the callback ends the call quietly.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.rtb.common.control.RatioControlRtbIntegration;
import com.zennerix.adscounter.rtb.common.impl.kuaishou.KuaishouRtbIntegration;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.IndexShowEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * index-show事件监听器（用于快手马甲包的比例控制）
 * 旧版本，未注册；注册的是 listener.index.KuaishouIndexShowEventListener
 */
public class KuaishouIndexShowEventListener implements EventListener<IndexShowEvent> {

    private static final Logger log = LoggerFactory.getLogger(KuaishouIndexShowEventListener.class);

    private final KuaishouRtbIntegration kuaishouRtbIntegration;
    private final RatioControlRtbIntegration ratioControlRtbIntegration;

    public KuaishouIndexShowEventListener(KuaishouRtbIntegration kuaishouRtbIntegration, RatioControlRtbIntegration ratioControlRtbIntegration) {
        this.kuaishouRtbIntegration = kuaishouRtbIntegration;
        this.ratioControlRtbIntegration = ratioControlRtbIntegration;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(IndexShowEvent event) {
        KeyValueMap keyValueMap = event.getLog();
        String ext = keyValueMap.getFirst("ext");
        if (StringUtils.isBlank(ext)) {
            return;
        }
        String callback = null;
        String app = null;
        // A parse error, including a null result from parsing, is only warned about and leaves
        // callback null, so the blank check below returns early.
        try {
            JSONObject jsonObject = JSONObject.parseObject(ext);
            callback = jsonObject.getString("callback");
            // If the key is absent, app stays null and is still passed on to ratio control.
            app = jsonObject.getString("x_pkgname"); // 马甲包
        } catch (Exception e) {
            log.warn("parseObject: {}", e.getMessage());
        }
        if (StringUtils.isBlank(callback)) {
            return;
        }
        KeyValueMap clickTracker = kuaishouRtbIntegration.getClickTracker(callback);
        if (Objects.isNull(clickTracker)) {
            return;
        }
        // Taken from the tracker as stored. The id may be null if the tracker lacks the key, and
        // it is forwarded unchanged.
        String adGroupId = clickTracker.getFirst("ad_group_id");
        ratioControlRtbIntegration.onClick(kuaishouRtbIntegration, clickTracker, adGroupId, app); // 通知比例控制
    }

}
