// Stand-in for the Optimizely SDK's code block: a handle with no branches to run.
package com.optimizely.CodeBlocks;

public class OptimizelyCodeBlock {
}
