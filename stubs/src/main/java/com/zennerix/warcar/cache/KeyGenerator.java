/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.cache;

/**
 * Names one Redis key; callers write it as a lambda.
 */
@FunctionalInterface
public interface KeyGenerator {

    String generateKey();
}
