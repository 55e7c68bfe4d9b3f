/*
 * Callbacks that MessageBundle invokes when a bundle cannot be loaded, when a key has no value,
 * and when a stored pattern cannot be formatted with its arguments.
 */
package com.ralderen.ultools.text;

import java.util.Locale;
import java.util.MissingResourceException;

public interface BundleErrorHandler {

    void handleMissingResourceException(String baseName, Locale locale, ClassLoader loader, MissingResourceException e);

    void handleMissingResourceException(String baseName, String key, MissingResourceException e, Object... arguments);

    void handleIllegalArgumentException(String baseName, String key, String result, IllegalArgumentException e,
            Object... arguments);

}
