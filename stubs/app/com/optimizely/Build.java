// Stand-in for the Optimizely SDK's build info: the version string Optimizely logs and reports.
package com.optimizely;

public class Build {
    public static String sdkVersion() {
        return "stand-in";
    }
}
