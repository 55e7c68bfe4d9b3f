package com.ralderen.ultools.log.implementation.surrogate.console;

import com.ralderen.ultools.TraceOutput;
import com.ralderen.ultools.log.implementation.surrogate.SurrogateLogInstaller;

import java.io.PrintStream;
import java.lang.reflect.Method;

/**
 * Installs console surrogates, which redirect stdout and stderr to the log facility.
 */
public class ConsoleSurrogateLogInstaller implements SurrogateLogInstaller {
    private static final String LoggerOutput_FQN = "com.ralderen.common.logger.LoggerOutput";

    /**
     * Saved only when the stream is a plain PrintStream, so uninstall never restores a surrogate
     * or a trace wrapper.
     */
    public static PrintStream oldStdout = (System.out.getClass().equals(PrintStream.class) ? System.out : null);
    public static PrintStream oldStderr = (System.err.getClass().equals(PrintStream.class) ? System.err : null);

    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    public static void install() {
        // We need to remove any trace of common.commons infrastructure and restore original standard streams - we cannot simply delegate, because our
        // delegate (TraceOutput) will later try to access to its own delegate, which will be us, ie infinite loop.

        // Try to stop Trace/Logger, or at least stop traces to be dumped to the stream
        if (System.out instanceof TraceOutput) {
            TraceOutput.stop();
        }

        // Always try to get class that way, as LoggerOutput could simply be absent from the classpath.
        try {
            // Loaded reflectively so this class still works when LoggerOutput is absent. Any
            // failure here is ignored.
            Class loggerOutputClass = Class.forName(LoggerOutput_FQN);
            Method m = loggerOutputClass.getMethod("stop");
            // stop is invoked as a static method, hence the null target.
            m.invoke(null);
        } catch(Throwable t) {
            // LoggerOutput class does not seem to be present in the current classloader.
        }

        // Unwraps nested trace wrappers by calling their static stop until System.out is neither
        // type. The loop ends when stop cannot be found or fails.
        while (System.out.getClass().getName().equals(TraceOutput.class.getName()) || System.out.getClass().getName().equals("com.ralderen.common.logger.LoggerOutput")) {
            try {
                Method m = System.out.getClass().getMethod("stop");
                m.invoke(null);
            } catch(Throwable t) {
                // We are now at the lowest level
                break;
            }
        }

        // Makes install idempotent: a second call leaves the installed surrogates in place.
        if (System.out.getClass().getName().equals(ConsoleSurrogateLog.StdOutConsoleSurrogateLog.class.getName())) {
            // Already installed. Return right now, nothing to do.
            return;
        }

        // Only a plain PrintStream is replaced. Any other custom stream is left as it is, and
        // uninstall does not touch it.
        if (System.out.getClass().equals(PrintStream.class)) {
            // System.out is in the vanilla state, so it can be replaced.
            oldStdout = System.out;
            System.setOut(new ConsoleSurrogateLog.StdOutConsoleSurrogateLog(System.out));
        }

        if (System.err.getClass().equals(PrintStream.class)) {
            oldStderr = System.err;
            System.setErr(new ConsoleSurrogateLog.StdErrConsoleSurrogateLog(System.err));
        }
    }

    public static void uninstall() {
        // Restores only streams saved earlier. A null entry leaves the current stream unchanged.
        if (oldStdout != null) {
            System.setOut(oldStdout);
        }

        if (oldStderr != null) {
            System.setErr(oldStderr);
        }
    }
}
