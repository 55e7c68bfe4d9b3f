/*
 * Runs a child JVM that binds a TraceFile as the logging backend and then logs through Jetty,
 * commons-logging, log4j, java.util.logging, Apama and the console. The child's trace files and
 * standard output are captured once before any test runs. Each test then checks, by substring, the
 * lines one surrogate left in the trace and sometimes what went to standard output. Because of
 * this, every test reads the same shared result, and the order of the tests does not matter.
 */
package com.ralderen.ultools.log.implementation.surrogate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apama.util.ILogger;
import com.ralderen.ultools.NamingService;
import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.log.LogFactory;
import com.ralderen.ultools.log.LogFactoryTest;
import com.ralderen.ultools.log.implementation.surrogate.apama.ApamaSurrogateLogFactory;
import com.ralderen.ultools.log.implementation.surrogate.apama.ApamaSurrogateLogInstaller;
import com.ralderen.ultools.log.implementation.surrogate.console.ConsoleSurrogateLogInstaller;
import com.ralderen.ultools.log.implementation.surrogate.jcl.JclSurrogateLogFactory;
import com.ralderen.ultools.log.implementation.surrogate.jdk.JDKSurrogateLogInstaller;
import com.ralderen.ultools.log.implementation.surrogate.log4j.Log4jSurrogateLogFactory;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One program (Child) binds a TraceFile as the backend, then logs through each other library; every
 * test checks the lines one surrogate left in the trace file.
 */
public class SurrogateLogTest
{

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * traces holds the text of the child's trace files, and outErr[0] holds the child's standard
     * output. Both are filled once by runChild and only read afterwards.
     */
    private static String         traces;
    private static String[]       outErr;

    /**
     * Runs in its own JVM, so the replaced System.out, the JUL root handlers and the installed
     * surrogates change only that process and not the test JVM.
     */
    public static class Child
    {
        public static void main(String[] args) throws Exception
        {
            // args[0] is the temporary folder path that runChild passes after the class name.
            TraceFile trace = new TraceFile(args[0]);
            // The bind comes before the first LogFactory call, so that call finds the trace file
            // under this name.
            NamingService.bind("ulbridge.trace", trace);
            // picks the trace-file backend and installs the Jetty surrogate
            LogFactory.getLog("Start").info("started");

            org.mortbay.log.Log.warn("jetty warn");
            org.mortbay.log.Log.info("jetty info {}", "a");
            // The debug flag goes to standard output rather than to the trace, and the test reads
            // it from outErr[0].
            System.out.println("jetty debug " + org.mortbay.log.Log.isDebugEnabled());
            org.mortbay.log.Log.warn(new IllegalStateException("jetty failure"));

            // org.apache.commons.logging.LogFactory is given on the command line
            org.apache.commons.logging.Log jcl = org.apache.commons.logging.LogFactory.getLog("x.Jcl");
            jcl.error("jcl error");
            jcl.info("jcl info before");
            // The logger is "x.Jcl" but it is authorized as "Jcl", the same short name that shows
            // in the trace as [Jcl]. The info line before this call is dropped, while the error
            // line above is kept.
            JclSurrogateLogFactory.setAuthorized("Jcl", true);
            jcl.info("jcl info after");
            // A null message with an exception is written as ERROR with "<null>" in place of the
            // text.
            jcl.fatal(null, new RuntimeException("jcl fatal"));

            org.apache.log4j.Logger log4j = Log4jSurrogateLogFactory.getLogger("x.Log4j");
            log4j.warn("log4j warn");
            log4j.error("log4j error", new RuntimeException("log4j failure"));
            log4j.info("log4j info before");
            // Same pattern as commons-logging: warn and error pass at once, but info passes only
            // after the short name is authorized.
            Log4jSurrogateLogFactory.setAuthorized("Log4j", true);
            log4j.info("log4j info after");

            JDKSurrogateLogInstaller.install();
            // Installed twice on purpose: the root logger must still end up with exactly one
            // handler, as the JUL test checks.
            JDKSurrogateLogInstaller.install();
            Logger jul = Logger.getLogger("x.Jul");
            // Level.ALL lets fine and finest reach the handler. The trace backend then keeps fine
            // as DEBUG and leaves finest out.
            jul.setLevel(Level.ALL);
            // The {0} placeholder is filled, giving "jul warning param" in the trace.
            jul.log(Level.WARNING, "jul warning {0}", "param");
            jul.fine("jul fine");
            jul.finest("jul finest");
            System.out.println("jul root handlers " + Logger.getLogger("").getHandlers().length);

            // The installer runs first because APAMA_LOG_IMPL, read below, is not among the
            // settings runChild passes on the command line.
            ApamaSurrogateLogInstaller.install();
            // Apama creates its logger from the class name it is given
            ILogger apama = (ILogger) Class.forName(System.getProperty("APAMA_LOG_IMPL")).getConstructor(String.class)
                    .newInstance("x.Apama");
            apama.info("apama info before");
            apama.crit("apama crit");
            // Unlike commons-logging and log4j, the full name "x.Apama" is authorized here, while
            // the trace still shows [Apama].
            ApamaSurrogateLogFactory.setAuthorized("x.Apama", true);
            apama.info("apama info after");

            ConsoleSurrogateLogInstaller.install();
            System.out.println("console out");
            // A non-string value also becomes a DEBUG line; the test checks that it ends right
            // after 42.
            System.out.println(42);
            System.err.println("console err");
            // printStackTrace writes to System.err, so the whole trace becomes a single ERROR
            // line.
            new Exception("printed", new RuntimeException("inner")).printStackTrace();
            ConsoleSurrogateLogInstaller.uninstall();
            // After uninstall this reaches the real standard output, so it shows in outErr[0] and
            // not in the trace.
            System.out.println("after uninstall");

            // The trace is closed before the child exits so the files are complete when the parent
            // reads them.
            trace.closeTraceFile();
        }
    }

    @BeforeClass
    public static void runChild() throws Exception
    {
        File dir = tmp.getRoot();
        // The system property makes commons-logging's LogFactory discovery pick
        // JclSurrogateLogFactory. The folder path becomes Child's args[0].
        outErr = LogFactoryTest.runJava(dir, Child.class,
                "-Dorg.apache.commons.logging.LogFactory=" + JclSurrogateLogFactory.class.getName(), dir.getPath());
        traces = LogFactoryTest.readTraces(dir);
    }

    private static void assertTrace(String line)
    {
        // The failure message carries the whole trace text so a missing line can be compared with
        // what was written.
        assertTrue(line + " in:\n" + traces, traces.contains(line));
    }

    @Test
    public void jettyLogsGoToTheLogOfItsSurrogateAndDebugIsOff()
    {
        assertTrace("[JettySurrogateLog] (WARNING) jetty warn, <null>, <null>");
        assertTrace("[JettySurrogateLog] (INFO) jetty info {}, a, <null>");
        assertTrace("[JettySurrogateLog] (WARNING) EXCEPTION  java.lang.IllegalStateException: jetty failure caught here: ");
        assertTrue(outErr[0], outErr[0].contains("jetty debug false"));
    }

    @Test
    public void commonsLoggingKeepsInfoForAuthorizedNamesOnly()
    {
        assertTrace("[Jcl] (ERROR) jcl error");
        assertTrace("[Jcl] (INFO) jcl info after");
        // fatal is mapped to ERROR, and the null message prints as <null>.
        assertTrace("[Jcl] (ERROR) <null> java.lang.RuntimeException: jcl fatal caught here: ");
        assertFalse(traces, traces.contains("jcl info before"));
    }

    @Test
    public void log4jLoggerWritesIntoTheLogOfItsName()
    {
        assertTrace("[Log4j] (WARNING) log4j warn");
        assertTrace("[Log4j] (ERROR) log4j error java.lang.RuntimeException: log4j failure caught here: ");
        assertTrace("[Log4j] (INFO) log4j info after");
        assertFalse(traces, traces.contains("log4j info before"));
    }

    @Test
    public void javaUtilLoggingIsRoutedByLevelThroughOneRootHandler()
    {
        assertTrue(outErr[0], outErr[0].contains("jul root handlers 1"));
        assertTrace("[Jul] (WARNING) jul warning param");
        // FINE maps to DEBUG.
        assertTrace("[Jul] (DEBUG) jul fine");
        // finer levels are TRACE, which the trace-file backend leaves out by default
        assertFalse(traces, traces.contains("jul finest"));
    }

    @Test
    public void apamaLogsKeepInfoForAuthorizedNamesOnly()
    {
        // crit maps to ERROR even before the name is authorized.
        assertTrace("[Apama] (ERROR) apama crit");
        assertTrace("[Apama] (INFO) apama info after");
        assertFalse(traces, traces.contains("apama info before"));
    }

    @Test
    public void consoleOutBecomesDebugAndErrBecomesErrorUntilUninstalled()
    {
        assertTrace("[System] (DEBUG) console out");
        assertTrace("[System] (DEBUG) 42" + System.lineSeparator());
        assertTrace("[System] (ERROR) console err");
        // a printed stack trace is one error line, not one line per frame
        assertTrace("[System] (ERROR)  java.lang.Exception: printed caught here: ");
        // The cause stays inside the single error line; the next two checks prove that neither
        // frames nor Caused by start their own ERROR line.
        assertTrace("Caused by: java.lang.RuntimeException: inner");
        assertFalse(traces, traces.contains("(ERROR) \tat "));
        assertFalse(traces, traces.contains("(ERROR) Caused by:"));
        assertFalse(traces, traces.contains("after uninstall"));
        assertTrue(outErr[0], outErr[0].contains("after uninstall"));
    }

}
