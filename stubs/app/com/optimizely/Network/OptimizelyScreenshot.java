// Stand-in for the Optimizely SDK's editor screenshot helper; it takes no screenshots.
package com.optimizely.Network;

import com.optimizely.Optimizely;

public class OptimizelyScreenshot {
    public OptimizelyScreenshot(Optimizely optimizely) {
    }
}
