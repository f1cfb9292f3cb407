// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.CodeBlocks.OptimizelyCodeBlocks;

public class CodeBlockListener implements SocketListener {
    public CodeBlockListener(OptimizelyCodeBlocks codeBlocks) {
    }
}
