/*
 * Hands out one cached thread pool shared across the SDK. Threads are made on demand, named with a
 * rising counter, reused while idle and ended after the cached pool's 60-second idle keep-alive.
 */
package com.talvirio.sdk.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared background executor (network probes, tracking); its threads are daemons.
 */
public class ExecutorHolder {
    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * Unbounded: a task submitted while all threads are busy starts a new thread rather than
     * waiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "adsdk-worker-" + COUNT.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive, so tasks still running may be
            // cut off when it exits.
            thread.setDaemon(true);
            return thread;
        }
    });

    private ExecutorHolder() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
