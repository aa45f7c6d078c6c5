package com.zennerix.adscounter.rtb.common;

import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.openlog.sdk.KeyValueMap;

/**
 * 媒体点击追踪：按 click id 保存点击日志
 */
public interface ClickTracker {

    /**
     * @return the saved click log, null when there is none
     */
    KeyValueMap getClickTracker(String clickId);

    /**
     * Saves the click log under its click id for a limited time.
     */
    void saveClickTracker(KeyValueMap clickLog);

    /**
     * @return the ad group id of the saved click behind the request, null when there is none
     */
    String getAdGroupId(FeedbackRequest request);

    String fixAdGroupIdIfInvalid(String adGroupId);
}
