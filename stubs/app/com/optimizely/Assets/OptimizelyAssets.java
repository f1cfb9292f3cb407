// Stand-in for the Optimizely SDK's asset manager; it loads no assets.
package com.optimizely.Assets;

import com.optimizely.Optimizely;
import com.squareup.okhttp.OkHttpClient;

public class OptimizelyAssets {
    public OptimizelyAssets(Optimizely optimizely, OkHttpClient client) {
    }
}
