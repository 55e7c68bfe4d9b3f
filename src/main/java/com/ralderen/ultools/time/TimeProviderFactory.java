/*
 * Builds a TimeProvider from a Preferences node, falling back to a caller-given provider (by
 * default the shared system-clock one) when the node is null or does not select nanosecond timing.
 * A configured class name takes priority; if loading or instantiating it fails, the stack trace is
 * printed and the provider, correction and threshold keys are read instead. The main method is a
 * never-ending side-by-side printout of the four built-in providers.
 */
package com.ralderen.ultools.time;

import com.ralderen.ultools.classloader.CLTools;
import com.ralderen.ultools.time.impl.CorrectedNanoTimeProvider;
import com.ralderen.ultools.time.impl.GapFixingNanoTimeProvider;
import com.ralderen.ultools.time.impl.NanoTimeProvider;
import com.ralderen.ultools.time.impl.SystemTimeProvider;

import java.util.prefs.Preferences;

public class TimeProviderFactory {

    /**
     * Preference key names and values read by newTimeProvider; the threshold defaults apply only
     * when the keys are absent and differ from the 2 and 1000 used by the providers' no-arg
     * constructors.
     */
    static public interface Constants {

        public static interface PREFS {

            static public String CLASS      = "class";
            static public String SOURCE     = "source";
            static public String PROVIDER   = "provider";
            static public String CORRECTION = "correction";

            static public interface PROVIDERS {

                static public String MILLISECONDS = "milli";
                static public String NANOSECONDS  = "nano";
            }

            static public interface CORRECTIONS {

                static public String GAPFIXING                 = "gapfixing";
                static public String REGULAR                   = "regular";
                static public String OFF                       = "off";

                static public interface THRESHOLDS {

                    static public String MILLI_THRESHOLD         = "milliThreshold";
                    static public int    MILLI_THRESHOLD_DEFAULT = 1;

                    static public String WARNING_THRESHOLD         = "warningThreshold";
                    static public int    WARNING_THRESHOLD_DEFAULT = 500;
                }
            }
        }
    }

    /**
     * Returned to every caller that gets the default; SystemTimeProvider has no fields, so sharing
     * it carries no per-caller state.
     */
    static public final TimeProvider SYSTEM_TIME = new SystemTimeProvider();

    public static TimeProvider newDefaultTimeProvider() {
        return SYSTEM_TIME;
    }

    static public TimeProvider newTimeProvider(final Preferences prefs) {
        return newTimeProvider(prefs, null, SYSTEM_TIME);
    }

    static public TimeProvider newTimeProvider(final Preferences prefs, final TimeChangeNotifiable notifiable) {
        return newTimeProvider(prefs, notifiable, SYSTEM_TIME);
    }

    /**
     * Lookup order: a class named by the class key, then the provider key; only the value nano
     * builds a nano-time provider, and any other value, including the default milli, returns
     * defaultProvider.
     */
    static public TimeProvider newTimeProvider(final Preferences prefs, final TimeChangeNotifiable notifiable, final TimeProvider defaultProvider) {
        if (prefs != null) {
            final String className = prefs.get(Constants.PREFS.CLASS, null);
            final String classSource = prefs.get(Constants.PREFS.SOURCE, null);
            if (className != null) {
                try {
                    ClassLoader classLoader = CLTools.getClassLoader(classSource, TimeProviderFactory.class.getClassLoader());
                    // loadClass then newInstance needs a public no-argument constructor; any
                    // Throwable, including a failed cast, is printed and the method goes on with
                    // the remaining keys.
                    return (TimeProvider) classLoader.loadClass(className).newInstance();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            final String provider = prefs.get(Constants.PREFS.PROVIDER, Constants.PREFS.PROVIDERS.MILLISECONDS);
            if (Constants.PREFS.PROVIDERS.NANOSECONDS.equals(provider)) {
                // Correction defaults to gapfixing; a value that is neither gapfixing nor regular
                // yields an uncorrected NanoTimeProvider, which ignores both thresholds and the
                // notifier.
                final String correction = prefs.get(Constants.PREFS.CORRECTION, Constants.PREFS.CORRECTIONS.GAPFIXING);
                // Example: with no threshold keys set, the providers get milliThreshold 1 and
                // warningThreshold 500, the latter becoming their errorThreshold.
                final int milliThreshold = prefs.getInt(
                    Constants.PREFS.CORRECTIONS.THRESHOLDS.MILLI_THRESHOLD,
                    Constants.PREFS.CORRECTIONS.THRESHOLDS.MILLI_THRESHOLD_DEFAULT);
                final int warningThreshold = prefs.getInt(
                    Constants.PREFS.CORRECTIONS.THRESHOLDS.WARNING_THRESHOLD,
                    Constants.PREFS.CORRECTIONS.THRESHOLDS.WARNING_THRESHOLD_DEFAULT);
                if (Constants.PREFS.CORRECTIONS.GAPFIXING.equals(correction)) {
                    return new GapFixingNanoTimeProvider(milliThreshold, warningThreshold, notifiable);
                } else if (Constants.PREFS.CORRECTIONS.REGULAR.equals(correction)) {
                    return new CorrectedNanoTimeProvider(milliThreshold, warningThreshold, notifiable);
                } else
                    return new NanoTimeProvider();
            }
        }
        return defaultProvider;
    }

    /**
     * Runs until killed: prints each provider's milliseconds elapsed since its own first reading
     * plus its microsecond excess, once per second; the 10 and 100 second sleeps follow only after
     * twenty million of these.
     */
    public static void main(String[] args) throws Exception {
        final TimeProvider t1 = new SystemTimeProvider();
        final TimeProvider t2 = new NanoTimeProvider();
        final TimeProvider t3 = new CorrectedNanoTimeProvider(1, 500, TimeChangeNotifiable.SYSTEM_ERR_NOTIFIER);
        // Thresholds 1 and 500 match the factory defaults, and drift is reported on standard
        // error.
        final TimeProvider t4 = new GapFixingNanoTimeProvider(1, 500, TimeChangeNotifiable.SYSTEM_ERR_NOTIFIER);
        final long s1 = t1.currentTimeMillis();
        final long s2 = t2.currentTimeMillis();
        final long s3 = t3.currentTimeMillis();
        final long s4 = t4.currentTimeMillis();
        System.err.println("System\tNano\tCorrected\tGap");
        while (true) {
            for (int h = 0; h < 2; h++) {
                for (int i = 0; i < 20000000; i++) {
                    for (int j = 0; j < 1; j++) {
                        final long c1 = t1.currentTimeMillis();
                        final long c2 = t2.currentTimeMillis();
                        final long c3 = t3.currentTimeMillis();
                        final long c4 = t4.currentTimeMillis();
                        System.err.println(c1 - s1 + "\t" + (c2 - s2) + "." + t2.getMicroseconds() + "\t" + (c3 - s3) + "."
                                + t3.getMicroseconds() + "\t" + (c4 - s4) + "." + t4.getMicroseconds());
                    }
                    Thread.sleep(1000);
                }
                Thread.sleep(10000);
            }
            Thread.sleep(100000);
        }
    }
}
