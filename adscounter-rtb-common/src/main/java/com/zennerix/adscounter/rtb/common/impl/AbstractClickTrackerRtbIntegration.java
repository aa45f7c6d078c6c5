package com.zennerix.adscounter.rtb.common.impl;

import com.zennerix.adscounter.rtb.common.ClickTracker;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbRedisKeys;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.Updater;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * An integration that keeps the media's click logs in Redis, each under its click id for seven days.
 */
public abstract class AbstractClickTrackerRtbIntegration extends AbstractRtbIntegration implements ClickTracker {

    /**
     * 7 × 24 × 60 × 60 = 604800 seconds.
     */
    private static final int EXPIRE_SECONDS = 7 * 24 * 60 * 60;

    private Fetcher fetcher;

    private Updater updater;

    protected AbstractClickTrackerRtbIntegration(Rtb rtb) {
        super(rtb);
    }

    @Autowired
    public void setRedis(@Qualifier("rtbJedisFetcher") Fetcher fetcher, @Qualifier("rtbJedisUpdater") Updater updater) {
        this.fetcher = fetcher;
        this.updater = updater;
    }

    /**
     * The click id the media gave the log: its click_id, else its callback.
     */
    public String getClickId(KeyValueMap log) {
        // click_id wins over the callback; the result is null when the log has neither.
        return StringUtils.defaultIfBlank(log.getFirst("click_id"), callbackOf(log));
    }

    @Override
    public KeyValueMap getClickTracker(String clickId) {
        // A blank id gives null without reading Redis.
        return StringUtils.isBlank(clickId) ? null : fetcher.fetch(RtbRedisKeys.strClickTracker(rtb(), clickId), KeyValueMap.class);
    }

    @Override
    public void saveClickTracker(KeyValueMap clickLog) {
        String clickId = getClickId(clickLog);
        // A log with no click id is not stored, so getAdGroupId later finds no ad group for it.
        if (StringUtils.isNotBlank(clickId)) {
            updater.update(RtbRedisKeys.strClickTracker(rtb(), clickId), clickLog, EXPIRE_SECONDS);
        }
    }

    @Override
    public String getAdGroupId(FeedbackRequest request) {
        // The request's click id wins over the one in its log.
        String clickId = StringUtils.defaultIfBlank(request.getClickId(), getClickId(request.getKeyValueMap()));
        KeyValueMap clickLog = getClickTracker(clickId);
        return Objects.isNull(clickLog) ? null : clickLog.getFirst("ad_group_id");
    }

    /**
     * A blank ad group id, or a macro the media left unreplaced (__AID__), becomes "0".
     */
    @Override
    public String fixAdGroupIdIfInvalid(String adGroupId) {
        // Any value starting with "__" is taken as an unreplaced macro.
        return StringUtils.isBlank(adGroupId) || adGroupId.startsWith("__") ? "0" : adGroupId;
    }
}
