/*
 * Stand-in for the commercial Alloy look and feel, which no package registry serves.
 * It keeps the licence property and always refuses: isSupportedLookAndFeel() is false, so
 * UIManager.setLookAndFeel throws and the look and feel in place stays.
 */
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {
    private static final Properties properties = new Properties();

    public AlloyLookAndFeel() {
    }

    public AlloyLookAndFeel(AlloyTheme theme) {
    }

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getName() {
        return "Alloy";
    }

    public boolean isSupportedLookAndFeel() {
        return false;
    }
}
