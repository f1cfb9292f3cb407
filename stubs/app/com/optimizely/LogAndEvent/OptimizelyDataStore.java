// Stand-in for the Optimizely SDK's event and log store; it stores nothing.
package com.optimizely.LogAndEvent;

import com.optimizely.Optimizely;

public class OptimizelyDataStore {
    public OptimizelyDataStore(Optimizely optimizely) {
    }
}
