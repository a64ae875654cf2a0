package com.talnovex.driver.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread that camera and recorder calls run on, so they run in the order they were queued.
 */
public class RecordThreadPool {

    private static class Holder {
        private static ExecutorService pool = Executors.newSingleThreadExecutor();
    }

    public static ExecutorService getThreadPool() {
        return Holder.pool;
    }
}
