package com.rd.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the uploaders' background work.
 */
public class ThreadPoolUtils {
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
