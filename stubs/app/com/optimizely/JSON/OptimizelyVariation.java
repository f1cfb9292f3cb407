// Stand-in for the Optimizely SDK's variation of an experiment.
package com.optimizely.JSON;

public interface OptimizelyVariation {
    String getVariationId();
}
