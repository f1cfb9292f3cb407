// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import android.content.Context;

import com.optimizely.Optimizely;

public class DeviceInfoListener implements SocketListener {
    public DeviceInfoListener(Context context, String apiToken, String projectId,
                              Optimizely optimizely) {
    }
}
