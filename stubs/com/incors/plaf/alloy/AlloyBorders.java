/*
 * Stand-in for the commercial Alloy look and feel's border cache; the stand-in caches nothing.
 */
package com.incors.plaf.alloy;

public class AlloyBorders {
    public static void reset() {
    }
}
