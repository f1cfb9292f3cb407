// Stand-in for the Optimizely SDK's font analyzer; it analyzes nothing.
package com.optimizely.fonts;

import com.optimizely.Optimizely;

public class OptimizelyFontAnalyzer {
    public OptimizelyFontAnalyzer(Optimizely optimizely) {
    }
}
