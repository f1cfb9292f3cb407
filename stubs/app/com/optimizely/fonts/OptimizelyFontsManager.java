// Stand-in for the Optimizely SDK's fonts manager; it manages no fonts.
package com.optimizely.fonts;

import com.optimizely.Optimizely;

public class OptimizelyFontsManager {
    public OptimizelyFontsManager(Optimizely optimizely, OptimizelyFontAnalyzer analyzer) {
    }
}
