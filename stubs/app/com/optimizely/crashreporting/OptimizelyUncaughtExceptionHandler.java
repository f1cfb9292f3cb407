// Stand-in for the Optimizely SDK's crash reporter; it installs no handler, so the app's own stays.
package com.optimizely.crashreporting;

import com.optimizely.Optimizely;

public class OptimizelyUncaughtExceptionHandler {
    public static void start(Optimizely optimizely) {
    }
}
