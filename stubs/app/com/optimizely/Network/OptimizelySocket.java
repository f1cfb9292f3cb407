// Stand-in for the Optimizely SDK's editor socket: keeps its listeners but never connects, so it
// is never ready and sends nothing.
package com.optimizely.Network;

import com.google.gson.JsonObject;
import com.optimizely.Network.Socket.Listeners.SocketListener;
import com.optimizely.Optimizely;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptimizelySocket {
    private final Map<String, List<SocketListener>> listeners =
            new HashMap<String, List<SocketListener>>();

    public OptimizelySocket(String apiToken, String deviceId, Optimizely optimizely) {
    }

    public void addListener(String action, SocketListener listener) {
        if (!listeners.containsKey(action)) {
            listeners.put(action, new ArrayList<SocketListener>());
        }
        listeners.get(action).add(listener);
    }

    /**
     * Opens no connection, unlike the Optimizely SDK, so the listeners kept here are never called.
     */
    public void startSocket() {
    }

    public void sendMap(Map<String, Object> map) throws IOException {
    }

    public void sendObjectImmediate(JsonObject message) throws IOException {
    }

    public void batchBegin() {
    }

    public void batchEnd() throws IOException {
    }

    public boolean isReady() {
        return false;
    }
}
