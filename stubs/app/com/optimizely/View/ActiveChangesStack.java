// Stand-in for the Optimizely SDK's stack of applied view changes; no changes are applied.
package com.optimizely.View;

import com.optimizely.Optimizely;

public class ActiveChangesStack {
    public ActiveChangesStack(Optimizely optimizely) {
    }
}
