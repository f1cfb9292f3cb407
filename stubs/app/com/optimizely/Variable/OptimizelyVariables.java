// Stand-in for the Optimizely SDK's live variable registry: hands out empty variable handles.
package com.optimizely.Variable;

import android.graphics.Point;
import android.graphics.Rect;

import com.optimizely.Optimizely;

/**
 * Key and default are ignored here; the SDK's handle yields that default until an experiment
 * overrides it.
 */
public class OptimizelyVariables {
    public OptimizelyVariables(Optimizely optimizely) {
    }

    public LiveVariable<String> stringVariable(String variableKey, String defaultValue) {
        return new LiveVariable<String>();
    }

    public LiveVariable<Boolean> booleanVariable(String variableKey, Boolean defaultValue) {
        return new LiveVariable<Boolean>();
    }

    public LiveVariable<Integer> integerVariable(String variableKey, int defaultValue) {
        return new LiveVariable<Integer>();
    }

    public LiveVariable<Float> floatVariable(String variableKey, float defaultValue) {
        return new LiveVariable<Float>();
    }

    public LiveVariable<Integer> colorVariable(String variableKey, int defaultValue) {
        return new LiveVariable<Integer>();
    }

    public LiveVariable<Point> pointVariable(String variableKey, Point defaultValue) {
        return new LiveVariable<Point>();
    }

    public LiveVariable<Rect> rectVariable(String variableKey, Rect defaultValue) {
        return new LiveVariable<Rect>();
    }
}
