/*
 * Stand-in for the commercial Alloy look and feel's theme type, which no package registry serves.
 */
package com.incors.plaf.alloy;

public class AlloyTheme {
}
