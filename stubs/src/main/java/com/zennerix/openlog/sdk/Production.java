/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk;

/**
 * The product a log belongs to; its name is the log's p value.
 */
public enum Production {
    COMMON("common"),
    INADS("inads"),
    PANGU("pangu");

    private final String name;

    Production(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
