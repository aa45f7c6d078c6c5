/*
 * Stand-in for the maker's adsprod model (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.model.so.rules;

import java.util.List;

import lombok.Data;

/**
 * A ticket's per-user caps.
 */
@Data
public class TicketTimesRuleSo {

    private List<Entry> entries;

    /**
     * At most count views (type 1) or clicks (type 2) per user in cycle days.
     */
    @Data
    public static class Entry {

        private int cycle;

        private long count;

        private int type;
    }
}
