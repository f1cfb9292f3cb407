// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.Variable.OptimizelyVariables;

public class VariableListener implements SocketListener {
    public VariableListener(OptimizelyVariables variables) {
    }
}
