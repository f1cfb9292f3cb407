// Stand-in for the Optimizely SDK's kill-switch check: no network, so nothing stops the start.
package com.optimizely.Network;

import com.optimizely.Optimizely;

public class OptimizelyPreRunActions {
    public static boolean checkIfOptimizelyShouldRun(Optimizely optimizely) {
        return true;
    }
}
