// Stand-in for the Optimizely SDK's view id manager; no visual experiment runs to use the ids.
package com.optimizely.View.idmanager;

import android.view.View;

import com.optimizely.Optimizely;

public class OptimizelyIdManager {
    public OptimizelyIdManager(Optimizely optimizely) {
    }

    public void setOptimizelyId(String idPath, View view) {
    }
}
