/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.logging.extension;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes each record as one JSON line to the log named after the writer.
 */
public class CustomLoggingWriter {

    private final Logger logger;

    public CustomLoggingWriter(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }

    public void write(Map<String, String> record) {
        logger.info(JSON.toJSONString(record));
    }
}
