/*
 * Receivers for the drift reports that the corrected nano-time providers raise when the wall clock
 * moves apart from their own reading. Two ready instances cover the silent and standard-error
 * cases. Three adapters forward the same warning text to a TraceFile, a java.util.logging Logger
 * or a Log. Each adapter holds its sink and writes one warning per call.
 */
package com.ralderen.ultools.time;

import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.log.Log;

import java.util.logging.Logger;

public interface TimeChangeNotifiable {

    /**
     * Does nothing; the providers substitute it when constructed with a null callback, so they can
     * call onChange without a null check.
     */
    public static final TimeChangeNotifiable NOOP_NOTIFIER         = new TimeChangeNotifiable() {

                                                                       @Override
                                                                       public void onChange(long approximateDrift) {
                                                                       }
                                                                   };

    /**
     * Prints one line per change to standard error; the factory's demo main passes it to both
     * corrected providers.
     */
    public static final TimeChangeNotifiable SYSTEM_ERR_NOTIFIER   = new TimeChangeNotifiable() {

                                                                       @Override
                                                                       public void onChange(long approximateDrift) {
                                                                           System.err.println("System time has been altered by (approx.): "
                                                                                   + approximateDrift + "ms");
                                                                       }
                                                                   };

    /**
     * approximateDrift is in milliseconds: negative when the wall clock stepped back below its
     * previous reading, otherwise the wall clock minus the provider's time at the moment the gap
     * exceeded the error threshold.
     */
    public void onChange(final long approximateDrift);

    public static class TraceFileTimeChangeNotifiable implements TimeChangeNotifiable {

        /**
         * Passed unchanged as the first argument of every TraceFile.add call, alongside the
         * WARNING level.
         */
        private final String         from;
        private final TraceFile      output;

        public TraceFileTimeChangeNotifiable(String from, TraceFile output) {
            this.from = from;
            this.output = output;
        }

        @Override
        public void onChange(long approximateDrift) {
            output.add(from, TraceFile.WARNING, "System time has been altered by (approx.): " + approximateDrift + "ms");
        }
    }

    public static class JavaLoggingTimeChangeNotifiable implements TimeChangeNotifiable {

        private final Logger         output;

        public JavaLoggingTimeChangeNotifiable(Logger output) {
            this.output = output;
        }

        @Override
        public void onChange(long approximateDrift) {
            output.warning("System time has been altered by (approx.): " + approximateDrift + "ms");
        }
    }

    public static class ULLoggingTimeChangeNotifiable implements TimeChangeNotifiable {

        private final Log            output;

        public ULLoggingTimeChangeNotifiable(Log output) {
            this.output = output;
        }

        @Override
        public void onChange(long approximateDrift) {
            output.warn("System time has been altered by (approx.): ", Long.valueOf(approximateDrift), "ms");
        }
    }

}
