/*
 * Holds string constants for key names such as type, data, key, value and action. Code that reads
 * or writes keyed data can use them so every place spells each key the same way.
 */
package com.optimizely.utils;

public class OptimizelyConstants {
    public static final String TYPE = "type";
    public static final String DATA = "data";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String ACTION = "action";
    public static final String OPTIMIZELY_ID = "optimizelyId";
    public static final String VARIABLE = "variable";
    public static final String INFO = "info";
    public static final String DETAILS = "details";
    public static final String BLOCK_KEYS = "blockKeys";
}
