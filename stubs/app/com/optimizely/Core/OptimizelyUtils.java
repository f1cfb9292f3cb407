// Stand-in for the Optimizely SDK's static helpers: store-build check, device id, app name.
package com.optimizely.Core;

import android.content.Context;

import java.util.UUID;

public class OptimizelyUtils {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    public static boolean isAppStoreApp(Context context) {
        return false;
    }

    public static String deviceId() {
        return DEVICE_ID;
    }

    public static String applicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
