// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.Optimizely;
import com.optimizely.View.OptimizelyViews;

public class ViewPropertyListener implements SocketListener {
    public ViewPropertyListener(OptimizelyViews views, Optimizely optimizely) {
    }
}
