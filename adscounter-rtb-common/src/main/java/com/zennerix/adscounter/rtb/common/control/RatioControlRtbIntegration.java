package com.zennerix.adscounter.rtb.common.control;

import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.openlog.sdk.KeyValueMap;

/**
 * Ratio control: takes the media clicks whose later feedback it controls.
 */
public interface RatioControlRtbIntegration {

    /**
     * Passes a null app.
     */
    default void onClick(RtbIntegration integration, KeyValueMap clickLog, String adGroupId) {
        onClick(integration, clickLog, adGroupId, null);
    }

    /**
     * @param app the package the click came from, may be null
     */
    void onClick(RtbIntegration integration, KeyValueMap clickLog, String adGroupId, String app);
}
