// Stand-in for the Optimizely SDK's view tracker: it tracks no activities and changes no views.
package com.optimizely.View;

import android.app.Activity;
import android.app.Application;

import com.optimizely.Network.OptimizelyScreenshot;
import com.optimizely.Optimizely;
import com.optimizely.utils.EditModeNotificationManager;

public class OptimizelyViews {
    public OptimizelyViews(Application application, Optimizely optimizely, GoalHandler goalHandler,
                           OptimizelyScreenshot screenshot, ActiveChangesStack changesStack,
                           EditModeNotificationManager notificationManager) {
    }

    public void stop() {
    }

    public Activity getCurrentActivity() {
        return null;
    }
}
