// Stand-in for the Optimizely SDK's code block registry: hands out empty code blocks and builders.
package com.optimizely.CodeBlocks;

import com.optimizely.Optimizely;

public class OptimizelyCodeBlocks {
    public OptimizelyCodeBlocks(Optimizely optimizely) {
    }

    public OptimizelyCodeBlock makeCodeBlock(String name, String... branchNames) {
        return new OptimizelyCodeBlock();
    }

    public OptimizelyCodeBlockBuilder blockBuilder(String name) {
        return new OptimizelyCodeBlockBuilder();
    }

    public static class OptimizelyCodeBlockBuilder {
    }
}
