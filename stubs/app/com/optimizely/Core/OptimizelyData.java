// Stand-in for the Optimizely SDK's data file holder: no cached file, no network, no experiments.
// A fetch with a handler reports an empty data file as downloaded, so a start completes.
package com.optimizely.Core;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Network.OptimizelyNetworkResult;
import com.optimizely.Optimizely;

import java.util.Collections;
import java.util.Map;

public class OptimizelyData {
    private static final String EMPTY_DATA_FILE = "{}";

    public OptimizelyData(Optimizely optimizely, OptimizelyBucketing bucketing) {
    }

    public Map<String, OptimizelyExperiment> getExperimentsById() {
        return Collections.emptyMap();
    }

    public void setCustomTag(String key, String value) {
    }

    public void reloadData() {
    }

    public boolean loadLocalDataFile() {
        return false;
    }

    public void setShouldLoadData(boolean shouldLoadData) {
    }

    public void fetchRemoteDataFile(OptimizelyNetworkResult<String> handler, boolean runBlocking) {
        if (handler != null) {
            handler.onDownloadFinished(EMPTY_DATA_FILE);
        }
    }
}
