// Stand-in for the Optimizely SDK's experiment entry of the data file.
package com.optimizely.JSON;

public interface OptimizelyExperiment {
    OptimizelyVariation getActiveVariation();
}
