// Stand-in for the Optimizely SDK's remote log manager: no network, so logs are not kept or sent.
package com.optimizely.LogAndEvent;

import com.optimizely.Optimizely;

public class OptimizelyLogManager {
    public OptimizelyLogManager(Optimizely optimizely, OptimizelyDataStore dataStore) {
    }

    public void flushLogs() {
    }

    public void log(String fromClass, String message) {
    }
}
