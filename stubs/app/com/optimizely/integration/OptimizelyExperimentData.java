// Stand-in for the Optimizely SDK's per-experiment state seen by integrations.
package com.optimizely.integration;

public class OptimizelyExperimentData {
    public enum OptimizelyExperimentDataState {
        OptimizelyExperimentDataStateDisabled
    }

    public boolean visitedEver;
    public OptimizelyExperimentDataState state;
}
