/*
 * Checks the java.util.logging bridge into TraceFile. TraceFileHandler maps JUL levels to trace
 * levels and expands parameters. TraceFileLogger takes its level from the trace's maximum level
 * and writes under a given name. SimpleFormatter formats records and exceptions on one line. Each
 * test writes into a fresh temporary folder and reads every file there after closing the trace.
 */
package com.ralderen.ultools.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralderen.ultools.TraceFile;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JdkLoggerBridgeTest
{

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Closes the trace first so all lines are written, then joins every file in the folder. The
     * file order does not matter because callers only check substrings.
     */
    private String closeAndRead(TraceFile trace) throws Exception
    {
        trace.closeTraceFile();
        StringBuilder b = new StringBuilder();
        for (File f : tmp.getRoot().listFiles())
        {
            b.append(new String(Files.readAllBytes(f.toPath())));
        }
        return b.toString();
    }

    @Test
    public void traceFileHandlerWritesRecordsAtTheMatchingTraceLevel() throws Exception
    {
        TraceFile trace = new TraceFile(tmp.getRoot().getPath());
        Logger logger = Logger.getLogger("h5a.bridge");
        // Parent handlers are off so records reach only this handler and not the root console
        // handler.
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        TraceFileHandler handler = new TraceFileHandler(trace);
        logger.addHandler(handler);
        try
        {
            logger.log(Level.WARNING, "order {0} late", 7);
            // SEVERE maps to ERROR. The exception follows the message with "caught here:" and the
            // throwing frame, which is in this test class.
            logger.log(Level.SEVERE, "failed", new IllegalStateException("cause"));
            logger.config("config line");
            logger.finest("finest line");
            // levels missing from LEVELMAP
            logger.log(Level.ALL, "all line");
            // A custom level of 850 lies between INFO (800) and WARNING (900) and is written as
            // INFO, while Level.ALL above becomes DEBUG.
            logger.log(new Level("NOTICE", 850) {}, "notice line");
            // The logger still passes FINE, but the trace now drops anything finer than INFO, so
            // "hidden fine" never appears.
            trace.setMaxlevel(TraceFile.INFO);
            logger.fine("hidden fine");
        }
        finally
        {
            // Logger.getLogger returns a JVM-wide logger, so the handler is removed even if a log
            // call throws.
            logger.removeHandler(handler);
        }
        String traces = closeAndRead(trace);
        assertTrue(traces, traces.contains("[h5a.bridge] (WARNING) order 7 late"));
        assertTrue(traces, traces.contains("[h5a.bridge] (ERROR) failed java.lang.IllegalStateException: cause caught here: "
                + JdkLoggerBridgeTest.class.getName()));
        assertTrue(traces, traces.contains("[h5a.bridge] (INFO) config line"));
        assertTrue(traces, traces.contains("[h5a.bridge] (DEBUG) finest line"));
        assertTrue(traces, traces.contains("[h5a.bridge] (DEBUG) all line"));
        assertTrue(traces, traces.contains("[h5a.bridge] (INFO) notice line"));
        assertFalse(traces, traces.contains("hidden fine"));
    }

    @Test
    public void traceFileLoggerTakesItsLevelFromTheTraceFileAndWritesUnderItsFromName() throws Exception
    {
        TraceFile trace = new TraceFile(tmp.getRoot().getPath());
        trace.setMaxlevel(TraceFile.WARNING);
        // The level is taken from the trace at construction: a WARNING maximum gives
        // Level.WARNING, and a DEBUG maximum gives FINEST, as the second logger below shows.
        Logger logger = new TraceFileLogger("h5a.logger", "Bridge", trace);
        assertEquals(Level.WARNING, logger.getLevel());
        logger.warning("warned");
        logger.info("hidden info");
        // Level.OFF passes the WARNING level check and is written as ERROR.
        logger.log(Level.OFF, "off line");
        trace.setMaxlevel(TraceFile.DEBUG);
        assertEquals(Level.FINEST, new TraceFileLogger("h5a.logger2", "Bridge", trace).getLevel());
        String traces = closeAndRead(trace);
        assertTrue(traces, traces.contains("[Bridge] (WARNING) warned"));
        assertTrue(traces, traces.contains("[Bridge] (ERROR) off line"));
        assertFalse(traces, traces.contains("hidden info"));
    }

    @Test
    public void simpleFormatterWritesOneLineWithTimeThreadLoggerLevelAndException()
    {
        LogRecord record = new LogRecord(Level.INFO, "value {0}");
        record.setParameters(new Object[] { 3 });
        record.setLoggerName("h5a.format");
        String line = new SimpleFormatter().format(record);
        // Expects the date and time with milliseconds, the thread id in brackets (which may be
        // negative), the logger name, the level and the formatted message, followed by one line
        // separator.
        assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[-?\\d+\\] \\[h5a.format\\] \\(INFO\\) value 3"
                + System.lineSeparator()));

        Exception inner = new IllegalStateException("inner");
        Exception outer = new Exception("two\n  lines", inner);
        // The builder already holds the exception class name, so appendException adds only the
        // message and the stack parts.
        String text = SimpleFormatter.appendException(new StringBuilder("java.lang.Exception seen"), outer).toString();
        // the class name already in the text is not repeated, new lines in the message become one space
        assertTrue(text, text.startsWith("java.lang.Exception seen: two lines caught here: " + JdkLoggerBridgeTest.class.getName()));
        // The cause chain stays on the same line, ending in the last shown frame and "... N more".
        assertTrue(text, text.matches(".* Caused by: java.lang.IllegalStateException: inner [^ ]+JdkLoggerBridgeTest.java:\\d+\\)\\.\\.\\. \\d+ more"));
    }

}
