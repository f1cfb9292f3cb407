// Stand-in for the Optimizely SDK's install verifier: no network, so it verifies nothing.
package com.optimizely.utils;

import com.optimizely.Optimizely;

public class OptimizelySDKVerifier {
    public static void verifySDKInstallation(String projectId, String sdkVersion,
                                             Optimizely optimizely) {
    }
}
