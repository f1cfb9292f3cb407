// Stand-in for the Optimizely SDK's integration event listener type.
package com.optimizely.integration;

public interface OptimizelyEventListener {
}
