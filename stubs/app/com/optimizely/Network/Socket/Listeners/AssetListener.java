// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.Assets.OptimizelyAssets;

public class AssetListener implements SocketListener {
    public AssetListener(OptimizelyAssets assets) {
    }
}
