// Stand-in for the Optimizely SDK's integration events manager; the listener type has no callbacks,
// so nothing is delivered.
package com.optimizely.integration;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

public class OptimizelyIntegrationEventsManager {
    public OptimizelyIntegrationEventsManager(Optimizely optimizely) {
    }

    public static OptimizelyExperimentData getStateForExperiment(OptimizelyExperiment experiment) {
        return new OptimizelyExperimentData();
    }

    public void addListener(OptimizelyEventListener listener) {
    }

    public void removeListener(OptimizelyEventListener listener) {
    }

    public void sendOptimizelyFailedToStart(String reason) {
    }

    public void sendOptimizelyStarted() {
    }

    public void sendOptimizelyEditorEnabled() {
    }
}
