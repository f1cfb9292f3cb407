// Stand-in for the Optimizely SDK's metrics manager: no network, so metrics are not kept or sent.
package com.optimizely.LogAndEvent;

import com.optimizely.Optimizely;

public class OptimizelyTimeSeriesEventsManager {
    public enum OptimizelyTimeSeriesMetric {
        ErrorOccurred,
        WaitForDataFile,
        StartSuccess,
        StartFailed
    }

    public OptimizelyTimeSeriesEventsManager(Optimizely optimizely, OptimizelyDataStore dataStore) {
    }

    public void flushEventsWithExponentialBackoff() {
    }

    public void flushEvents() {
    }

    public void trackEventWithMetric(OptimizelyTimeSeriesMetric metric) {
    }

    public void trackEventWithMetric(OptimizelyTimeSeriesMetric metric, long elapsedMs) {
    }
}
