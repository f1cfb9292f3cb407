// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.Network.OptimizelyScreenshot;
import com.optimizely.Optimizely;

public class ScreenshotListener implements SocketListener {
    public ScreenshotListener(OptimizelyScreenshot screenshot, Optimizely optimizely) {
    }
}
