// Stand-in for the Optimizely SDK's live variable handle.
package com.optimizely.Variable;

public class LiveVariable<T> {
}
