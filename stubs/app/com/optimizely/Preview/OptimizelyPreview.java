// Stand-in for the Optimizely SDK's preview mode: there is no preview data to load.
package com.optimizely.Preview;

import com.optimizely.Optimizely;
import com.optimizely.utils.EditModeNotificationManager;

import java.util.Collections;
import java.util.Map;

public class OptimizelyPreview {
    public OptimizelyPreview(Optimizely optimizely,
                             EditModeNotificationManager notificationManager) {
    }

    public boolean loadPreviewData() {
        return false;
    }

    public Map<String, String> getHumanReadableExperimentsToVariations() {
        return Collections.emptyMap();
    }
}
