// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.Optimizely;

public class FontsListener implements SocketListener {
    public FontsListener(Optimizely optimizely) {
    }
}
