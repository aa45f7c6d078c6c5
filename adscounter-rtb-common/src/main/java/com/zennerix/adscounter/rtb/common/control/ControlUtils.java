package com.zennerix.adscounter.rtb.common.control;

/**
 * Helpers of the feedback controls.
 */
public final class ControlUtils {
    private ControlUtils() {
    }

    /**
     * @return the summary dimension of a position and an ad: tagId_adId
     */
    public static String createKey(String tagId, String adId) {
        // For example, tagId 12 and adId 345 give 12_345.
        return tagId + "_" + adId;
    }
}
