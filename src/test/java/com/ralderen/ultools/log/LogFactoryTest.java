/*
 * LogFactory backend selection and the log implementations behind it are tested here. Most tests
 * start Child.main in a new JVM through runJava with a scenario name and a directory. They then
 * check the child's captured stdout and stderr and the .txt trace files it leaves. The scenarios
 * cover the startup buffer being flushed into a trace file once a TraceFile is bound under
 * "ulbridge.trace", the buffer dumped to the console at exit, the java.util.logging backend, the
 * development backend and a trace-file log that follows rebinding. The last tests call factories
 * and logs directly in this JVM, swapping System.out or System.err and restoring them in finally.
 */
package com.ralderen.ultools.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.ultools.NamingService;
import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.log.implementation.GenericLog;
import com.ralderen.ultools.log.implementation.Level;
import com.ralderen.ultools.log.implementation.console.ConsoleLogFactory;
import com.ralderen.ultools.log.implementation.development.DevelopmentLogFactory;
import com.ralderen.ultools.log.implementation.tracefile.TraceFileLogFactory;
import com.ralderen.ultools.log.implementation.tracefile.TraceFileLogNoVarArg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LogFactory keeps the backend it picks for the whole JVM, so each choice made by configure() is
 * run in a JVM of its own (Child below) with the system properties a program would set.
 */
public class LogFactoryTest
{

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs main of the given class in a new JVM inside dir; returns its stdout and stderr. */
    public static String[] runJava(File dir, Class<?> main, String... jvmArgsThenArgs) throws Exception
    {
        // The child uses the same java binary and classpath as the running tests, so it sees the
        // same classes and test resources.
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        List<String> rest = new ArrayList<String>(Arrays.asList(jvmArgsThenArgs));
        // Only the leading "-D" arguments become JVM options placed before the class name, and the
        // first other argument ends them; ("-Dx=1", "jdk", "") gives java -cp ... -Dx=1 ...Child
        // jdk "".
        while (!rest.isEmpty() && rest.get(0).startsWith("-D"))
        {
            cmd.add(rest.remove(0));
        }
        cmd.add(main.getName());
        cmd.addAll(rest);
        // The output files do not end in .txt, so readTraces skips them even when dir is also the
        // trace directory.
        File out = new File(dir, "child.out");
        File err = new File(dir, "child.err");
        Process p = new ProcessBuilder(cmd).directory(dir).redirectOutput(out).redirectError(err).start();
        // The assertion fails if the child has not ended within 60 seconds.
        assertTrue("child JVM timed out", p.waitFor(60, TimeUnit.SECONDS));
        String[] result = { read(out), read(err) };
        // A non-zero exit fails the test and shows the child's stderr in the message.
        assertEquals("child exit code, stderr: " + result[1], 0, p.exitValue());
        return result;
    }

    /** All trace files written in dir, one string. */
    public static String readTraces(File dir) throws IOException
    {
        StringBuilder b = new StringBuilder();
        // Files are joined in listFiles order, which is unspecified, so callers check only with
        // contains.
        for (File f : dir.listFiles())
        {
            if (f.getName().endsWith(".txt"))
            {
                b.append(read(f));
            }
        }
        return b.toString();
    }

    static String read(File f) throws IOException
    {
        // Decodes with the platform default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** The programs run by the tests, one scenario per JVM. */
    public static class Child
    {
        public static void main(String[] args) throws Exception
        {
            // args[0] names the scenario and args[1] the directory; every test passes both, using
            // an empty string when no directory is needed.
            String dir = args[1];
            if (args[0].equals("tracefile"))
            {
                // logged before any backend exists: kept by the startup buffer
                Log early = LogFactory.getLog(Child.class);
                early.info("early ", 1);
                early.error(new IllegalStateException("boom"), "failed ", "step");
                TraceFile trace = new TraceFile(dir);
                // Binding a TraceFile under this name is what the test expects to end the startup
                // buffer and flush it into the file.
                NamingService.bind("ulbridge.trace", trace);
                Log late = LogFactory.getLog("a.b.Late");
                late.warn("late ", null, " value");
                late.debug("late debug");
                late.trace("late trace");
                early.info("early after the switch");
                // Printed so the test can compare exactly: the late log should be a TraceFileLog
                // with trace off and debug on.
                System.out.println(late.getClass().getSimpleName() + " trace=" + late.isTraceEnabled() + " debug="
                        + late.isDebugEnabled());
                // Lowering the trace file's level to INFO is expected to turn debug off for the
                // log already taken.
                trace.setMaxlevel(TraceFile.INFO);
                late.debug("hidden debug");
                System.out.println("debug=" + late.isDebugEnabled() + " info=" + late.isInfoEnabled());
                trace.closeTraceFile();
            }
            else if (args[0].equals("exit"))
            {
                // no backend at all: the buffer is written to the console when the JVM ends
                Log log = LogFactory.getLog("x.Exit");
                log.info("kept ", 1);
                log.error("exit error");
                // With the two lines above, 1001 lines are logged; the test finds both early lines
                // plus 998 fillers, so the one line dropped is a filler.
                for (int i = 0; i < 999; i++)
                {
                    log.trace("filler");
                }
            }
            else if (args[0].equals("dynamic"))
            {
                // Two trace files in separate subdirectories let the test tell which one each line
                // reached after the rebinding.
                new File(dir, "1").mkdir();
                new File(dir, "2").mkdir();
                TraceFile first = new TraceFile(dir + "/1");
                NamingService.bind("ulbridge.trace", first);
                Log log = LogFactory.getLog("Dyn");
                log.info("to first");
                // With the traceenabled property set, the test expects this trace line in the
                // file, labelled DEBUG.
                log.trace("trace ", "on");
                TraceFile second = new TraceFile(dir + "/2");
                NamingService.bind("ulbridge.trace", second);
                log.warn("to second");
                first.closeTraceFile();
                second.closeTraceFile();
            }
            else
            {
                // jdk or development: the backend comes from the system properties
                Log log = LogFactory.getLog(Child.class);
                log.error(new IllegalArgumentException("bad"), "e1");
                log.warn("w", 1);
                log.info("i1");
                log.debug("d1");
                log.trace("t1");
                System.out.println("enabled trace=" + log.isTraceEnabled() + " debug=" + log.isDebugEnabled());
            }
        }
    }

    @Test
    public void startupBufferIsFlushedIntoTheTraceFileBackendOnceOneIsBound() throws Exception
    {
        // The temporary root is both the child's working directory and its trace directory.
        File dir = tmp.getRoot();
        String[] outErr = runJava(dir, Child.class, "tracefile", dir.getPath());
        assertEquals("TraceFileLog trace=false debug=true" + System.lineSeparator() + "debug=false info=true"
                + System.lineSeparator(), outErr[0]);
        String traces = readTraces(dir);
        assertTrue(traces, traces.contains("[StartupLogFactory] (INFO) Flushing delayed logs into TraceFileLog..."));
        assertTrue(traces, traces.contains("[Child] (INFO) DELAYED! early 1"));
        assertTrue(traces, traces.contains(
                "[Child] (ERROR) DELAYED! failed step java.lang.IllegalStateException: boom caught here: com.ralderen"));
        // the name is cut to its last part, null parts are written as <null>
        assertTrue(traces, traces.contains("[Late] (WARNING) late <null> value"));
        assertTrue(traces, traces.contains("[Late] (DEBUG) late debug"));
        // the log taken before the switch now writes straight through
        assertTrue(traces, traces.contains("[Child] (INFO) early after the switch"));
        // Trace is off by default, and the "hidden debug" line comes after the level was lowered
        // to INFO.
        assertFalse(traces, traces.contains("late trace"));
        assertFalse(traces, traces.contains("hidden debug"));
    }

    @Test
    public void startupBufferIsWrittenToTheConsoleAtExitAndKeepsAThousandLines() throws Exception
    {
        String[] outErr = runJava(tmp.getRoot(), Child.class, "exit", "");
        assertTrue(outErr[0], outErr[0].contains("Flushing delayed logs as application terminates..."));
        // INFO lines go to stdout and ERROR lines to stderr; the bracket holds the thread name, as
        // the console test shows.
        assertTrue(outErr[0], outErr[0].matches("(?s).*INFO  \\[[^\\]]+\\] Exit - DELAYED! kept 1\\R.*"));
        assertTrue(outErr[1], outErr[1].matches("(?s).*ERROR \\[[^\\]]+\\] Exit - DELAYED! exit error\\R.*"));
        // 1001 lines logged, 1000 kept
        assertEquals(998, outErr[0].split("DELAYED! filler", -1).length - 1);
        assertTrue(outErr[1], outErr[1].contains("Caution: other 1 lines were stripped."));
    }

    @Test
    public void jdkBackendIsChosenWhenTheLoggingConfigurationHasAFileHandler() throws Exception
    {
        File dir = tmp.getRoot();
        File log = new File(dir, "jul.log");
        File conf = tmp.newFile("logging.properties");
        // The format prints level, logger name and message; backslashes in the log path are turned
        // into slashes because a properties file reads a backslash as an escape.
        Files.write(conf.toPath(), Arrays.asList("handlers=java.util.logging.FileHandler", ".level=ALL",
                "java.util.logging.FileHandler.level=ALL",
                "java.util.logging.FileHandler.pattern=" + log.getPath().replace('\\', '/'),
                "java.util.logging.FileHandler.formatter=java.util.logging.SimpleFormatter",
                "java.util.logging.SimpleFormatter.format=%4$s %3$s %5$s%n"));
        String[] outErr = runJava(dir, Child.class, "-Djava.util.logging.config.file=" + conf.getPath(), "jdk", "");
        assertEquals("enabled trace=true debug=true" + System.lineSeparator(), outErr[0]);
        String lines = read(log);
        assertTrue(lines, lines.startsWith("SEVERE Child e1 java.lang.IllegalArgumentException: bad caught here: "));
        // Levels are expected to map as warn to WARNING, info to INFO, debug to FINE and trace to
        // FINEST, with the name cut to "Child".
        assertTrue(lines, lines.contains("\nWARNING Child w1\nINFO Child i1\nFINE Child d1\nFINEST Child t1\n"));
    }

    @Test
    public void jdkBackendIsSkippedWithoutAFileHandler() throws Exception
    {
        File conf = tmp.newFile("logging.properties");
        // Only a ConsoleHandler is configured, so no FileHandler is present.
        Files.write(conf.toPath(), Arrays.asList("handlers=java.util.logging.ConsoleHandler"));
        String[] outErr = runJava(tmp.getRoot(), Child.class, "-Djava.util.logging.config.file=" + conf.getPath(), "jdk", "");
        // still the startup buffer, which says every level is enabled and dumps the lines at exit
        assertTrue(outErr[0], outErr[0].contains("enabled trace=true debug=true"));
        assertTrue(outErr[1], outErr[1].contains("WARN  [") && outErr[1].contains("Child - DELAYED! w1"));
    }

    @Test
    public void developmentBackendWritesThroughLogbackWhenItsPropertyIsSet() throws Exception
    {
        String[] outErr = runJava(tmp.getRoot(), Child.class, "-D" + LogFactory.DEVELOPMENT_LOGGING_KEY + "=true", "dev", "");
        String out = outErr[0];
        // logback's default configuration: DEBUG and above to stdout, under the full class name
        assertTrue(out, out.matches("(?s).*ERROR \\S+LogFactoryTest\\$Child - e1 java.lang.IllegalArgumentException: bad.*"));
        assertTrue(out, out.matches("(?s).*WARN +\\S+LogFactoryTest\\$Child - w1\\R.*"));
        assertTrue(out, out.matches("(?s).*DEBUG +\\S+LogFactoryTest\\$Child - d1\\R.*"));
        // t1 is absent because logback's default level shown by the output is DEBUG.
        assertFalse(out, out.contains("t1"));
        assertTrue(out, out.contains("enabled trace=false debug=true"));
    }

    @Test
    public void developmentBackendRunByJUnitTakesLogbackJunitXml() throws Exception
    {
        try
        {
            // Outside a child JVM the development property is unset, so getInstance must throw.
            DevelopmentLogFactory.getInstance();
            fail("no property, no development backend");
        }
        catch (DevelopmentLogFactory.DoNotUseException e)
        {
            // configure() then tries the next backend
        }
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The property and System.out are changed only for this block and restored in finally, so
        // later tests in this JVM see neither change.
        System.setProperty(LogFactory.DEVELOPMENT_LOGGING_KEY, "true");
        try
        {
            System.setOut(new PrintStream(bytes, true));
            GenericLog log = DevelopmentLogFactory.getInstance().getLogImplementation("p.Dev");
            log.debug("d", 1);
            log.trace("t");
        }
        finally
        {
            System.clearProperty(LogFactory.DEVELOPMENT_LOGGING_KEY);
            System.setOut(out);
        }
        // the pattern of logback-junit.xml, which keeps DEBUG and above
        assertTrue(bytes.toString(), bytes.toString().matches("(?s).*\\d\\d:\\d\\d:\\d\\d\\.\\d{3} DEBUG p.Dev - d1\\R"));
    }

    @Test
    public void dynamicTraceFileLogFollowsTheTraceFileBoundNow() throws Exception
    {
        File dir = tmp.getRoot();
        runJava(dir, Child.class, "-Dcom.ralderen.ultools.log.implementation.tracefile.dynamic=true",
                "-Dcom.ralderen.ultools.log.implementation.tracefile.traceenabled=true", "dynamic", dir.getPath());
        String first = readTraces(new File(dir, "1"));
        String second = readTraces(new File(dir, "2"));
        assertTrue(first, first.contains("[Dyn] (INFO) to first"));
        assertTrue(first, first.contains("[Dyn] (DEBUG) trace on"));
        assertFalse(first, first.contains("to second"));
        assertTrue(second, second.contains("[Dyn] (WARNING) to second"));
    }

    @Test
    public void traceFileFactoryNeedsABoundTraceFileAndFlattensPartsForOldTraceFiles() throws Exception
    {
        // Nothing is bound in this JVM, since the tests that bind a trace file run in child JVMs,
        // so the factory is expected to return null.
        assertNull(NamingService.lookup("ulbridge.trace"));
        assertNull(TraceFileLogFactory.getInstance());

        File dir = tmp.getRoot();
        TraceFile trace = new TraceFile(dir.getPath());
        // the log for TraceFile classes without add(String, int, Object[])
        GenericLog log = new TraceFileLogNoVarArg("Old", trace);
        // Its toString throws, and the log is expected to write a placeholder instead of failing.
        Object failing = new Object()
        {
            @Override
            public String toString()
            {
                throw new IllegalStateException("no text");
            }
        };
        // Parts are expected to be joined with no separator: "a", 2 and the failing object give
        // "a2<toString() exception: no text>".
        log.log(Level.ERROR, "a", 2, failing);
        log.info("b", 3);
        trace.closeTraceFile();
        String traces = readTraces(dir);
        assertTrue(traces, traces.contains("[Old] (ERROR) a2<toString() exception: no text>"));
        assertTrue(traces, traces.contains("[Old] (INFO) b3"));
    }

    @Test
    public void consoleBackendWritesLowLevelsToOutAndWarningsToErr()
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        try
        {
            System.setOut(new PrintStream(outBytes, true));
            System.setErr(new PrintStream(errBytes, true));
            GenericLog log = ConsoleLogFactory.getInstance().getLogImplementation("p.Console");
            // The console backend reports trace as enabled.
            assertTrue(log.isTraceEnabled());
            log.debug("d", 1);
            log.warn(new RuntimeException("cause"), "warned");
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        String thread = Thread.currentThread().getName();
        // Debug goes to stdout as exactly one line, with the thread name and the logger name cut
        // to "Console".
        assertEquals("DEBUG [" + thread + "] Console - d1" + System.lineSeparator(), outBytes.toString());
        String errText = errBytes.toString();
        // Warnings go to stderr, followed by the exception's own stack trace.
        assertTrue(errText, errText.startsWith("WARN  [" + thread + "] Console - warned java.lang.RuntimeException: cause caught here: "));
        // then the stack trace itself
        assertTrue(errText, errText.contains(System.lineSeparator() + "java.lang.RuntimeException: cause" + System.lineSeparator() + "\tat "));
    }

}
