package com.ralderen.ultools.text;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

//TODO throw exception in case of missing string??
public class MessageBundle {

    private static final Logger logger = Logger.getLogger(MessageBundle.class.getCanonicalName());

    private final String name;
    /**
     * Null when loading failed. getMessage then returns the key, plus the arguments when there are
     * any.
     */
    private final ResourceBundle bundle;
    private final BundleErrorHandler errorHandler;

    /**
     * Replicates ResourceBundle behaviour of find the correct resource file given the locale of the current VM It does not throw
     * if no bundle could be found with given base name
     * 
     * @param baseName
     *            Name of the resource bundle (Properties file)
     */
    public MessageBundle(final String baseName) {
        // Must be assigned before initResourceBundle runs, because that method reads this field to
        // report a load failure.
        errorHandler = new LoggingBundleErrorHandler();
        name = baseName;
        bundle = initResourceBundle(baseName, null, null);
    }

    /**
     * Replicates ResourceBundle behaviour of find the correct resource file given the locale of the current VM It does not throw
     * if no bundle could be found with given base name
     * 
     * @param baseName
     *            Name of the resource bundle (Properties file)
     * @param errorHandler
     *            the error handler to use
     */
    public MessageBundle(final String baseName, final BundleErrorHandler errorHandler) {
        // A null handler is accepted, and failures are then ignored without a report.
        this.errorHandler = errorHandler;
        name = baseName;
        bundle = initResourceBundle(baseName, null, null);
    }

    /**
     * Initializes bundle for the base name and locale given It does not throw if no bundle could be found with given base name and
     * locale
     * 
     * @param baseName
     *            Name of the resource bundle (Properties file)
     * @param locale
     *            Locale for bundle to fetch
     */
    public MessageBundle(final String baseName, final Locale locale) {
        // Rejected here because initResourceBundle treats a null locale as "use the default
        // locale" and would not complain.
        if (locale == null) {
            throw new NullPointerException();
        }
        errorHandler = new LoggingBundleErrorHandler();
        name = baseName;
        bundle = initResourceBundle(baseName, locale, null);
    }

    /**
     * Initializes bundle for the base name and locale given It does not throw if no bundle could be found with given base name and
     * locale
     * 
     * @param baseName
     *            Name of the resource bundle (Properties file)
     * @param locale
     *            Locale for bundle to fetch
     * @param errorHandler
     *            the error handler to use
     */
    public MessageBundle(final String baseName, final Locale locale, final BundleErrorHandler errorHandler) {
        if (locale == null) {
            throw new NullPointerException();
        }
        this.errorHandler = errorHandler;
        name = baseName;
        bundle = initResourceBundle(baseName, locale, null);
    }

    /**
     * Initializes bundle for the base name and locale using provided ClassLoader It does not throw if no bundle could be found
     * with given base name
     * 
     * @param baseName
     *            Name of the resource bundle (Properties file)
     * @param locale
     *            Locale for bundle to fetch
     * @param loader
     *            ClassLoader where the bundle is located
     */
    public MessageBundle(final String baseName, final Locale locale, final ClassLoader loader) {
        // initResourceBundle would quietly fall back to the default loader for a null loader, so
        // it is rejected here.
        if (locale == null || loader == null) {
            throw new NullPointerException();
        }

        errorHandler = new LoggingBundleErrorHandler();
        name = baseName;
        bundle = initResourceBundle(baseName, locale, loader);
    }

    /**
     * Initializes bundle for the base name and locale using provided ClassLoader It does not throw if no bundle could be found
     * with given base name
     * 
     * @param baseName
     *            Name of the resource bundle (Properties file)
     * @param locale
     *            Locale for bundle to fetch
     * @param loader
     *            ClassLoader where the bundle is located
     * @param errorHandler
     *            the error handler to use
     */
    public MessageBundle(final String baseName, final Locale locale, final ClassLoader loader,
            final BundleErrorHandler errorHandler) {
        if (locale == null || loader == null) {
            throw new NullPointerException();
        }

        this.errorHandler = errorHandler;
        name = baseName;
        bundle = initResourceBundle(baseName, locale, loader);
    }

    /**
     * A loader is used only together with a locale. A MissingResourceException is reported to the
     * handler and never rethrown, and null is returned.
     */
    private ResourceBundle initResourceBundle(final String baseName, final Locale locale, final ClassLoader loader) {
        ResourceBundle loadedBundle = null;
        try {
            if (locale != null) {
                if (loader != null) {
                    loadedBundle = ResourceBundle.getBundle(baseName, locale, loader);
                } else {
                    loadedBundle = ResourceBundle.getBundle(baseName, locale);
                }
            } else {
                loadedBundle = ResourceBundle.getBundle(baseName);
            }
        } catch (MissingResourceException e) {
            if (errorHandler != null) {
                errorHandler.handleMissingResourceException(baseName, locale, loader, e);
            }
        }
        return loadedBundle;
    }

    /**
     * Returns the string message with given key in either the Bundle or returns the key and parameters if no text can be
     * found
     * 
     * @param key
     *            the key of the message string
     * @return the message for the key
     */
    public String getMessage(final String key) {
        // A null array means the bundle text is returned as stored. MessageFormat is not applied,
        // so quotes and braces are not processed.
        return getMessage(key, (Object[]) null);
    }

    /**
     * Returns the string message with given key in either the Bundle or returns the key and parameters if no text can be
     * found
     * 
     * @param key
     *            the key of the message string
     * @param arguments
     *            an array of objects to be formatted and substituted according to the format specifiers contained
     * @return the formatted and parameterized message
     */
    public String getMessage(final String key, final Object... arguments) {
        // Fallback when the key or bundle is null. A null key gives null, or "null[a, b]" when
        // arguments are given.
        String result = key;
        if ((key != null) && (bundle != null)) {
            try {
                result = bundle.getString(key);
                if (arguments != null) {
                    // Runs for any non-null array, even an empty one. MessageFormat then still
                    // turns '' into a single quote.
                    result = MessageFormat.format(result, arguments);
                }
            } catch (MissingResourceException e) {
                if (errorHandler != null) {
                    errorHandler.handleMissingResourceException(name, key, e, arguments);
                }
                final String args = Arrays.toString(arguments);
                // result still holds the key, since getString threw before assigning. For example,
                // key "a.b" with arguments {1, "x"} gives "a.b[1, x]".
                if (arguments != null) {
                    result = result + args;
                }
            } catch (IllegalArgumentException e) {
                if (errorHandler != null) {
                    errorHandler.handleIllegalArgumentException(name, key, result, e, arguments);
                }
                final String args = Arrays.toString(arguments);
                // result is the unformatted pattern here. For example, pattern "{0,number}" with
                // argument "x" gives "{0,number}[x]".
                result = result + args;
            }
        } else if (arguments != null) {
            result = result + Arrays.toString(arguments);
        }

        return result;
    }

    /**
     * Logs every failure with its exception. The no-argument form uses this class's logger at
     * WARNING.
     */
    public static class LoggingBundleErrorHandler implements BundleErrorHandler {

        private final Logger errorLogger;
        private final Level level;

        public LoggingBundleErrorHandler() {
            this.errorLogger = logger;
            this.level = Level.WARNING;
        }

        /**
         * Both values are stored as given and used on every logged failure, so both must be
         * non-null.
         */
        public LoggingBundleErrorHandler(Logger errorLogger, Level level) {
            this.errorLogger = errorLogger;
            this.level = level;

        }

        @Override
        public void handleMissingResourceException(String baseName, Locale locale, ClassLoader loader,
                MissingResourceException e) {
            StringBuilder builder = new StringBuilder(256);
            builder.append("Could not load resource bundle [");
            builder.append(baseName);
            builder.append(']');
            // Produces, for example, "Could not load resource bundle [msgs] with locale [fr] and
            // class loader [...]". Each part appears only when it is non-null.
            if (locale != null || loader != null) {
                builder.append(" with ");
            }
            if (locale != null) {
                builder.append("locale [");
                builder.append(locale);
                builder.append(']');
            }
            if (loader != null) {
                if (locale != null) {
                    builder.append(" and ");
                }
                builder.append("class loader [");
                builder.append(loader);
                builder.append(']');
            }
            errorLogger.log(level, builder.toString(), e);
        }

        @Override
        public void handleMissingResourceException(String baseName, String key, MissingResourceException e,
                Object... arguments) {
            String args = Arrays.toString(arguments);
            errorLogger.log(level, "no value found for [" + key + "] in resource bundle [" + baseName + "], arguments were "
                    + args, e);
        }

        @Override
        public void handleIllegalArgumentException(String baseName, String key, String result, IllegalArgumentException e,
                Object... arguments) {
            String args = Arrays.toString(arguments);
            errorLogger.log(level, "could not format message [" + result + "] with arguments " + args + " for key [" + key
                    + "] in resource bundle [" + baseName + ']', e);
        }

    }
}
