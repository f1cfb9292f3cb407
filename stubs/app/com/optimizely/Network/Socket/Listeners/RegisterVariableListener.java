// Stand-in for an Optimizely SDK editor socket listener; the socket never connects to call it.
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.Optimizely;
import com.optimizely.Variable.OptimizelyVariables;

public class RegisterVariableListener implements SocketListener {
    public RegisterVariableListener(OptimizelyVariables variables, Optimizely optimizely) {
    }
}
