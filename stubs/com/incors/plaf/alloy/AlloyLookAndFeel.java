/*
 * Stand-in for the commercial Alloy look and feel, which no package registry serves.
 * It is plain Swing Metal; the licence property is kept and nothing else is done with it.
 */
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {
    private static final Properties properties = new Properties();

    private final AlloyTheme theme;

    public AlloyLookAndFeel() {
        this(null);
    }

    public AlloyLookAndFeel(AlloyTheme theme) {
        this.theme = theme;
    }

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getName() {
        return "Alloy";
    }
}
