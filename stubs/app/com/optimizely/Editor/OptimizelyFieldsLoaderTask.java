// Stand-in for the Optimizely SDK's edit-mode field loader task; it loads nothing.
package com.optimizely.Editor;

import android.os.AsyncTask;

import com.optimizely.Optimizely;

public class OptimizelyFieldsLoaderTask extends AsyncTask<Void, Void, Void> {
    public OptimizelyFieldsLoaderTask(Optimizely optimizely) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
