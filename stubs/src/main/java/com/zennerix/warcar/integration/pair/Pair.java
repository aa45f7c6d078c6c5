/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.integration.pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dynamic settings by key. A value is a comma-separated list.
 */
public interface Pair {

    Value get(String key);

    final class Value {

        private final String text;

        public Value(String text) {
            this.text = text;
        }

        /**
         * @return the items, null when the key has no value
         */
        public List<String> ofArrayList() {
            return text == null ? null : new ArrayList<>(Arrays.asList(text.split(",")));
        }

        /**
         * @return the items, null when the key has no value
         */
        public Set<String> ofHashSet() {
            return text == null ? null : new HashSet<>(Arrays.asList(text.split(",")));
        }
    }
}
