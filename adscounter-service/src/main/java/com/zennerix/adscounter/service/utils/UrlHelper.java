package com.zennerix.adscounter.service.utils;

/**
 * URL helpers of the reporting senders.
 */
public final class UrlHelper {
    private UrlHelper() {
    }

    /**
     * @return the text URL-encoded as UTF-8, null for null
     */
    public static String urlEncode(String s) {
        // Delegates unchanged to the shared helper of the same name.
        return com.zennerix.warcar.utils.UrlHelper.urlEncode(s);
    }
}
