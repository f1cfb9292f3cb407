// Stand-in for the Optimizely SDK's goal events manager: no network, so no goal is stored or sent.
package com.optimizely.LogAndEvent;

import com.optimizely.Optimizely;

public class OptimizelyEventsManager {
    public OptimizelyEventsManager(Optimizely optimizely, OptimizelyDataStore dataStore) {
    }

    public void flushEventsWithExponentialBackoff() {
    }

    public void flushEvents() {
    }

    public Result<Long> storeGoalDataForCustomEvent(String eventName) {
        return new Result<Long>(false, null);
    }

    public Result<Long> storeRevenueGoal(int revenue) {
        return new Result<Long>(false, null);
    }
}
