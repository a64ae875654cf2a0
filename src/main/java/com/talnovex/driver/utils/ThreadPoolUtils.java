package com.talnovex.driver.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background executor that the Rx chains subscribe on.
 */
public class ThreadPoolUtils {

    private static class Holder {
        private static ExecutorService pool = Executors.newCachedThreadPool();
    }

    public static ExecutorService getThread() {
        return Holder.pool;
    }
}
