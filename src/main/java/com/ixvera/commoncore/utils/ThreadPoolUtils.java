/*
 * Shares one cached thread pool across the process. execute runs each task on an idle pool thread
 * or on a new one, so tasks don't wait behind each other.
 */
package com.ixvera.commoncore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享后台线程池.
 */
public class ThreadPoolUtils {

    private static final ThreadPoolUtils INSTANCE = new ThreadPoolUtils();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPoolUtils() {
    }

    /**
     * Returns the same single instance on every call.
     */
    public static ThreadPoolUtils newInstance() {
        return INSTANCE;
    }

    /**
     * 在后台线程执行任务
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
