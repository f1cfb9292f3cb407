// Stand-in for the Optimizely SDK's editor socket listener type, common to all socket listeners.
package com.optimizely.Network.Socket.Listeners;

public interface SocketListener {
}
