/*
 * Stand-in for the commercial Alloy look and feel's icon cache; the stand-in caches nothing.
 */
package com.incors.plaf.alloy;

public class AlloyIconFactory {
    public static void reset() {
    }
}
