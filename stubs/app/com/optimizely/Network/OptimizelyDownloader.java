// Stand-in for the Optimizely SDK's CDN downloader; it downloads nothing.
package com.optimizely.Network;

import com.optimizely.Optimizely;

public class OptimizelyDownloader {
    public OptimizelyDownloader(Optimizely optimizely) {
    }
}
