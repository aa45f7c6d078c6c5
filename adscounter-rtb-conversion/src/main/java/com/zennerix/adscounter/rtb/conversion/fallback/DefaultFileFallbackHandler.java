/*
 * Buffers click-log entries (KeyValueMap) in a local JSON-lines file and hands them back on
 * demand, implementing FallbackHandler. write only enqueues into a BatchBlockingQueue, whose
 * consumer later receives lists of entries, turns each into one JSON line and appends them to the
 * file. read parses every line of that file back into entries and then deletes it, so each stored
 * entry is returned by at most one successful read. The append and the read-and-delete run under
 * the same lock, so a read never sees or deletes part of a batch while it is being appended.
 */
package com.zennerix.adscounter.rtb.conversion.fallback;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.batch.BatchBlockingQueue;
import com.zennerix.warcar.utils.batch.BatchQueue;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认一个错误日志缓存文件处理器
 *
 */
@Deprecated
public class DefaultFileFallbackHandler implements FallbackHandler {

    private static final Logger log = LoggerFactory.getLogger(DefaultFileFallbackHandler.class);

    /**
     * 暂存文件
     */
    private final File file;
    /**
     * 缓存写入成队读出的Queue
     */
    private final BatchQueue<KeyValueMap> queue;
    /**
     * 锁
     */
    private final Object lock = new Object();

    public DefaultFileFallbackHandler(String dirName) {
        // The file sits at <user.home>/rtb/<dirName>/feedback_fail.json, so handlers built
        // with different dirName values keep separate files.
        this.file = new File(System.getProperty("user.home")
                + File.separator + "rtb"
                + File.separator + dirName
                + File.separator + "feedback_fail.json");
        log.info("Ready file: {}", file);

        this.queue = new BatchBlockingQueue<>(1000, new Consumer<List<KeyValueMap>>() {
            @Override
            public void accept(List<KeyValueMap> keyValueMaps) {
                List<String> lines = Lists.newArrayListWithCapacity(keyValueMaps.size());
                keyValueMaps.forEach(l -> lines.add(JsonHelper.convert(l)));
                try {
                    synchronized (DefaultFileFallbackHandler.this.lock) {
                        FileUtils.writeLines(DefaultFileFallbackHandler.this.file, lines, true);
                        log.info("Write {} lines to {}", lines.size(), DefaultFileFallbackHandler.this.file);
                    }
                } catch (IOException e) {
                    log.error("writeLines: ", e);
                    // On an IOException the whole batch goes back through write, re-queuing every
                    // entry for a later append instead of dropping it.
                    keyValueMaps.forEach(l -> write(l));
                }
            }
        });
    }

    @Override
    public void write(KeyValueMap keyValueMap) {
        queue.add(keyValueMap);
    }

    @Override
    public List<KeyValueMap> read() {
        synchronized (lock) {
            try {
                // A missing file makes readLines throw into the catch below, so the method logs
                // and returns an empty list.
                List<String> lines = FileUtils.readLines(file, Charset.defaultCharset());
                // An existing but empty file yields no lines, so it is not deleted and the empty
                // list at the end is returned.
                if (CollectionUtils.isNotEmpty(lines)) {
                    List<KeyValueMap> list = lines
                            .stream()
                            .map(l -> JsonHelper.convert(l, KeyValueMap.class))
                            .collect(Collectors.toList());
                    // The file is deleted only after every line has been converted, so if
                    // conversion throws, all entries stay on disk for the next read.
                    FileUtils.forceDelete(file);
                    log.info("Delete {}", file);

                    return list;
                }
            } catch (Exception e) {
                log.error("readLines: ", e);
            }
        }

        return Lists.newArrayList();
    }
}
