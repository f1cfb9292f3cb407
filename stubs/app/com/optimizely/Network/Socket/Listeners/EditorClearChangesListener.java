// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.Optimizely;

public class EditorClearChangesListener implements SocketListener {
    public EditorClearChangesListener(Optimizely optimizely) {
    }
}
