/*
 * Turns an index-show log event into a click for ratio control. It looks up the position config by
 * tagid and keeps only events whose source type matches this listener's integration. It then reads
 * a click id and ad group id from the JSON ext field, fills a missing ad group from a stored click
 * tracker or otherwise saves a new tracker, and passes the click to the ratio controller.
 * Subclasses supply the ext key names, an optional click id transform and the app name.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.index;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.adscounter.rtb.common.ClickTracker;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.adscounter.rtb.common.RtbIntegrationFactory;
import com.zennerix.adscounter.rtb.common.control.RatioControlRtbIntegration;
import com.zennerix.adscounter.rtb.common.service.PositionRtbService;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.IndexShowEvent;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.Objects;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public abstract class AbstractSmartControlIndexShowEventListener {
    /**
     * Only decides which source type this listener handles; tracker calls use the integration
     * fetched from the factory for each event.
     */
    private final RtbIntegration rtbIntegration;
    private final RatioControlRtbIntegration ratioControlRtbIntegration;

    @Setter(onMethod_ = {@Autowired})
    private PositionRtbService positionRtbService;

    @Setter(onMethod_ = {@Autowired})
    private RtbIntegrationFactory rtbIntegrationFactory;

    public AbstractSmartControlIndexShowEventListener(RtbIntegration rtbIntegration, RatioControlRtbIntegration ratioControlRtbIntegration) {
        this.rtbIntegration = rtbIntegration;
        this.ratioControlRtbIntegration = ratioControlRtbIntegration;
    }

    protected abstract String getClickIdNameOnExt();

    protected abstract String getAdGroupIdNameOnExt();

    /**
     * Called only when getAdGroupIdNameOnExt is blank; the default null leaves the ad group to the
     * click tracker lookup.
     */
    protected String getAdGroupIdValue(KeyValueMap keyValueMap, JSONObject ext) {
        return null;
    }

    /**
     * Applied after the blank check on the raw id; a blank result also drops the event.
     */
    protected String updateClickId(String clickId) {
        return clickId;
    }

    protected abstract String getApp(IndexShowEvent event);

    protected void consume(IndexShowEvent event) {
        KeyValueMap keyValueMap = event.getLog();
        // Logs without a version are skipped before any lookup.
        if (StringUtils.isBlank(keyValueMap.getVersion())) {
            return;
        }
        String tagid = keyValueMap.getFirst("tagid");
        PositionRtb config = positionRtbService.get(tagid);
        if (Objects.isNull(config)) {
            return;
        }
        Rtb rtb = Rtb.of(config.getSourceType());
        if (Objects.isNull(rtb)) {
            return;
        }
        RtbIntegration rtbIntegration = rtbIntegrationFactory.get(rtb);
        // Events whose position belongs to another source type are left to the listener of that
        // type.
        if (this.rtbIntegration.rtb() != rtb) {
            return;
        }
        String ext = keyValueMap.getFirst("ext");
        String clickId = null;
        String adGroupId = null;
        // A parse or lookup failure is only logged; values read before it are kept, so a missing
        // click id ends the event at the next check.
        try {
            JSONObject jsonObject = JSONObject.parseObject(ext);
            clickId = jsonObject.getString(getClickIdNameOnExt());
            String adGroupIdNameOnExt = getAdGroupIdNameOnExt();
            if(StringUtils.isBlank(adGroupIdNameOnExt)) {
                adGroupId = getAdGroupIdValue(keyValueMap, jsonObject);
            } else {
                adGroupId = jsonObject.getString(adGroupIdNameOnExt);
            }
        }catch (Exception e){
            log.warn("parseObject: {}", e.getMessage());
        }
        if (StringUtils.isBlank(clickId)) {
            return;
        }
        clickId = updateClickId(clickId);
        if (StringUtils.isBlank(clickId)) {
            return;
        }
        KeyValueMap clickTrackerKeyValueMap = null;
        // With no ad group, a tracker saved earlier under the same click id supplies it, if the
        // integration can track clicks.
        if (StringUtils.isBlank(adGroupId)) {
            if(rtbIntegration instanceof ClickTracker) {
                clickTrackerKeyValueMap = ((ClickTracker)rtbIntegration).getClickTracker(clickId);
                if (Objects.nonNull(clickTrackerKeyValueMap)) {
                    adGroupId = clickTrackerKeyValueMap.getFirst("ad_group_id");
                }
            }
        }
        // Reached when the ad group came from ext or no stored tracker exists; the tracker is
        // built from a deep copy, so the event's own map is not changed.
        if (Objects.isNull(clickTrackerKeyValueMap)) {
            clickTrackerKeyValueMap = keyValueMap.deepCopy();
            clickTrackerKeyValueMap.put("click_id", clickId);
            clickTrackerKeyValueMap.put("ad_group_id", adGroupId);
            clickTrackerKeyValueMap.put("tagid", keyValueMap.getFirst("tagid"));
            if(rtbIntegration instanceof ClickTracker) {
                ((ClickTracker)rtbIntegration).saveClickTracker(clickTrackerKeyValueMap);
            }
        }
        String app = getApp(event);
        // adGroupId may still be null here, for example with no ext value and no stored tracker.
        ratioControlRtbIntegration.onClick(rtbIntegration, clickTrackerKeyValueMap, adGroupId, app);
    }
}
