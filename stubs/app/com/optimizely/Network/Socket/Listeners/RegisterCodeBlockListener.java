// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.CodeBlocks.OptimizelyCodeBlocks;
import com.optimizely.Optimizely;

public class RegisterCodeBlockListener implements SocketListener {
    public RegisterCodeBlockListener(OptimizelyCodeBlocks codeBlocks, Optimizely optimizely) {
    }
}
