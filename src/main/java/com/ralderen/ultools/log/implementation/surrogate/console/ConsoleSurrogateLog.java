package com.ralderen.ultools.log.implementation.surrogate.console;

import com.ralderen.ultools.TraceOutput;
import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;

import java.io.PrintStream;

/**
 * Console surrogate log, which redirects what is printed into System.err and
 * System.out to the log facility, and recognizes stack traces printed to
 * System.err so that they are not logged line by line.
 * <p/>
 * The assumption here is that in case you do a
 * <code>System.out.println("...")</code>, you are really sending a log line.
 */
public abstract class ConsoleSurrogateLog extends PrintStream {
    /**
     * All redirected console output is logged under the System class's log name.
     */
    private final static Log log = LogFactory.getLog(System.class);

    /**
     * Package-scoped constructor. It is the responsibility of the creator of this object to provide
     * sub-classes that will use it.
     * 
     * @param ps
     *            the print stream to delegate to
     */
    ConsoleSurrogateLog(PrintStream ps) {
        super(ps);
    }

    /**
     * This log replaces stderr and logs everything as errors.
     */
    static class StdErrConsoleSurrogateLog extends ConsoleSurrogateLog {
        StdErrConsoleSurrogateLog(PrintStream ps) {
            super(ps);
        }

        @Override
        protected void log(String msg) {
            try {
                // Failures while logging are printed on the saved stderr, so they do not loop back
                // into this stream.
                log.error(msg);
            } catch(Throwable t) {
                // If we really have problems during log.error(), then we can still print the exception
                // on the original stderr stream, just for information.
                t.printStackTrace(ConsoleSurrogateLogInstaller.oldStderr);
            }
        }

        /**
         * A method to intercept stack traces: the lines of a printed stack trace are not logged
         * one by one, only other lines are.
         */
        @Override
        public void println(String s) {
            // Throwable.printStackTrace prints the throwable, then each frame, "Caused by:" and
            // "\t... " line as a String, all through println(Object), which hands the Strings on to
            // here. Only the throwable is logged, once.
            if (TraceOutput.isStackTraceLine(s)) {
                // Stack trace line, ignored
                return;
            }

            log(s);
        }

        /**
         * A method to intercept full throwable instances without stacktrace being intercepted. 
         */
        @Override
        public void println(Object x) {
            if (x instanceof Throwable) {
                // The throwable is passed on with an empty message, so the log facility records
                // its stack trace.
                log.error((Throwable) x, "");
            } else {
                println(String.valueOf(x));
            }
        }
    }

    static class StdOutConsoleSurrogateLog extends ConsoleSurrogateLog {
        StdOutConsoleSurrogateLog(PrintStream ps) {
            super(ps);
        }

        @Override
        protected void log(String msg) {
            try {
                log.debug(msg);
            } catch(Throwable t) {
                // If we really have problems during log.debug(), then we can still print the exception
                // on the original stderr stream, just for information.
                t.printStackTrace(ConsoleSurrogateLogInstaller.oldStderr);
            }
        }
    }

    @Override
    public void write(int b) {
        // A single byte is logged as its numeric value, one log call per byte.
        log("Output int : " + b);
    }

    /**
     * Subclasses choose the level: stderr lines become errors and stdout lines become debug.
     */
    protected abstract void log(String msg);

    @Override
    public void write(byte[] buf, int off, int len) {
        // Bytes are decoded with the platform default charset. Chunks made only of line ends
        // (such as line separators) are not logged
        String s = new String(buf, off, len);
        if (!s.matches("[\r\n]*")) {
            log(s);
        }
    }

    @Override
    public void println(String msg) {
        log(msg);
    }

    @Override
    public void println(Object x) {
        log(String.valueOf(x));
    }

    @Override
    public void print(String msg) {
        log(msg);
    }
}
