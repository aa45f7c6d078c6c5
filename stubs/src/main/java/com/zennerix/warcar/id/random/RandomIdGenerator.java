/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.id.random;

import com.zennerix.warcar.id.IdGenerator;

import java.util.UUID;

/**
 * Random 32-character hexadecimal ids.
 */
public class RandomIdGenerator implements IdGenerator {

    @Override
    public String next() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
