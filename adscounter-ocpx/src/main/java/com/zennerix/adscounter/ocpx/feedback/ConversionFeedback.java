package com.zennerix.adscounter.ocpx.feedback;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.openlog.sdk.KeyValueMap;

public interface ConversionFeedback {

    /**
     * Conversion feedback.
     *
     * @param feedbackLog log
     * @param clickId     clickId
     * @param targetType  目标转化类型
     */
    void feedback(KeyValueMap feedbackLog, String clickId, String targetType);

    /**
     * Hook for a media to adjust the click log; the default leaves it unchanged.
     */
    default void update(KeyValueMap clickLog) {
    }

    /**
     * 创建 extParams
     *
     * @param clickLog clickLog
     * @return extParams
     */
    default String createExtParams(KeyValueMap clickLog) {
        // Null by default, meaning this media keeps no extra parameters with the click.
        return null;
    }


    /**
     * rtb media
     *
     * @return RtbMedia
     */
    RtbMedia rtbMedia();
}
