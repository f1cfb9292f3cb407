// Stand-in for the Optimizely SDK's experiment bucketing; there are no experiments to bucket.
package com.optimizely.Core;

import com.optimizely.Optimizely;

public class OptimizelyBucketing {
    public OptimizelyBucketing(Optimizely optimizely) {
    }
}
