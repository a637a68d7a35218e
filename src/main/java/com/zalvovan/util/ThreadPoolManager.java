/*
 * Holds one process-wide executor for background tasks. The nested holder class creates it lazily,
 * on the first getInstance call, and getThreadPool hands it out.
 */
package com.zalvovan.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for the SDK's background work.
 */
public class ThreadPoolManager {
    private static final int CORE_POOL_SIZE = 2;
    private static final long KEEP_ALIVE_SECONDS = 30;

    /**
     * The pool is fixed at two threads with an unbounded queue, so extra tasks wait instead of
     * being rejected. allowCoreThreadTimeOut lets both threads end after 30 idle seconds.
     */
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.instance;
    }

    private ThreadPoolManager() {
        threadPool.allowCoreThreadTimeOut(true);
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    private static class ThreadPoolManagerHolder {
        static final ThreadPoolManager instance = new ThreadPoolManager();
    }
}
