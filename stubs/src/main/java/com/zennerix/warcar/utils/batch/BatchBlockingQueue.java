/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils.batch;

import com.zennerix.warcar.utils.NamedThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buffers up to capacity items and hands what has gathered, as one list, to the consumer on the
 * queue's own thread.
 */
public class BatchBlockingQueue<T> implements BatchQueue<T> {

    private static final Logger log = LoggerFactory.getLogger(BatchBlockingQueue.class);

    private final BlockingQueue<T> queue;

    public BatchBlockingQueue(int capacity, Consumer<List<T>> consumer) {
        this.queue = new LinkedBlockingQueue<>(capacity);
        new NamedThreadFactory("batch-queue").newThread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    List<T> batch = new ArrayList<>();
                    batch.add(queue.take());
                    queue.drainTo(batch, capacity - 1);
                    consumer.accept(batch);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    log.error("Batch consumer failed", e);
                }
            }
        }).start();
    }

    @Override
    public boolean add(T item) {
        return queue.offer(item);
    }
}
