// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

public class NoOpListener implements SocketListener {
    public NoOpListener() {
    }
}
