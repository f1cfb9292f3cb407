// Stand-in for the Simple Facebook library's permission type; no refused permission is reported.
package com.sromku.simple.fb;

public class Permission {
    /**
     * Empty here; the library's Type has READ and PUBLISH.
     */
    public enum Type {
    }
}
