// Stand-in for the Optimizely SDK's shared background executor: a cached thread pool.
package com.optimizely.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class OptimizelyThreadPoolExecutor {
    private static final Executor INSTANCE = Executors.newCachedThreadPool();

    public static Executor instance() {
        return INSTANCE;
    }
}
