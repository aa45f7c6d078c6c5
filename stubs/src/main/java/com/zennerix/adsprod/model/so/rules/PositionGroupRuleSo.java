/*
 * Stand-in for the maker's adsprod model (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.model.so.rules;

import lombok.Data;

/**
 * A ticket's position-group rules.
 */
public class PositionGroupRuleSo {

    /**
     * The group a position belongs to and the ticket's daily spend limit in that group.
     */
    @Data
    public static class Entry {

        private String groupId;

        private long limit;
    }
}
