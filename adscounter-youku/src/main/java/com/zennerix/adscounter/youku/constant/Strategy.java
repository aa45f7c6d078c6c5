package com.zennerix.adscounter.youku.constant;

/**
 * 页面策略
 */
public enum Strategy {
    /**
     * 购买后领取：需校验购买
     */
    PURCHASE("purchase");

    private final String value;

    Strategy(String value) {
        this.value = value;
    }

    /**
     * @return 是否为需要校验购买的页面策略
     */
    public static boolean isValidStrategy(String strategy) {
        // Matches only the exact value "purchase". Null, "PURCHASE" or an unknown value gives
        // false.
        for (Strategy value : values()) {
            if (value.value.equals(strategy)) {
                return true;
            }
        }
        return false;
    }
}
