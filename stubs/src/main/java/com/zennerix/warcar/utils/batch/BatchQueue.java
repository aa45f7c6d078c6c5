/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils.batch;

public interface BatchQueue<T> {

    /**
     * @return false when the queue is full and the item was dropped
     */
    boolean add(T item);
}
