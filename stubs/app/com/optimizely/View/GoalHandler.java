// Stand-in for the Optimizely SDK's view goal handler; no goals are tracked.
package com.optimizely.View;

import com.optimizely.Optimizely;

public class GoalHandler {
    public GoalHandler(Optimizely optimizely) {
    }
}
