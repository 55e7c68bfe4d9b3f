/*
 * Drives TraceFile from a [Trace] section of a generated InitFile, with log files in temporary
 * folders. The [trace/time] section points at the Clock below, so logged times are fixed, and
 * tests move Clock.now by hand and restore it. The tests cover level filtering, exception text,
 * listeners, removal of old dated files, rotation by size and by duration, and TraceOutput
 * capturing System.out and System.err.
 */
package com.ralderen.ultools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralderen.ultools.time.TimeProvider;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The [trace/time] provider of these tests: today at 12:34:56.789, moved by hand. */
    public static class Clock implements TimeProvider {
        /**
         * Declared volatile so that a change made by a test is seen by any thread that reads the
         * time.
         */
        static volatile long now;

        static {
            // Today's date at 12:34:56.789 local time. Keeping today's date makes the log name
            // match getLogNameFor(new Date()).
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 34);
            c.set(Calendar.SECOND, 56);
            c.set(Calendar.MILLISECOND, 789);
            now = c.getTimeInMillis();
        }

        public long currentTimeMillis() {
            return now;
        }

        /**
         * Without microsecond support, logged times show milliseconds only.
         */
        public boolean supportsMicrosecond() {
            return false;
        }

        public int getMicroseconds() {
            return 0;
        }

        public long getError() {
            return 0;
        }
    }

    /**
     * Writes a fresh ini whose Trace section names the log directory followed by the given
     * settings, each line ending in a newline. It then adds the executor section and the time
     * section that selects Clock.
     */
    private TraceFile open(File logs, String settings) throws Exception {
        File ini = folder.newFile();
        Files.write(ini.toPath(), ("[Trace]\nDirectory = " + logs.getPath() + "\n" + settings
                + "[trace/executor]\ntype = caller\n[trace/time]\nclass = " + Clock.class.getName() + "\n")
                .getBytes(StandardCharsets.UTF_8));
        return new TraceFile(new InitFile(ini.getPath()), "Trace");
    }

    /**
     * Concatenates every file in dir in listFiles order, which is unspecified. Callers therefore
     * use contains or match, or a folder that holds one file.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (File f : dir.listFiles()) {
            sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    @Test
    public void iniTraceWritesLevelsExceptionsListenersAndCleansOldFiles() throws Exception {
        File logs = folder.newFolder("logs");
        // An old dated file that KeepDays = 10 should remove, and a file whose name is not a date,
        // which must be kept.
        new File(logs, "20000101.txt").createNewFile();
        new File(logs, "notes.log").createNewFile();
        // Level 3 lets INFO through but drops DEBUG, as the assertions below show.
        TraceFile trace = open(logs, "Level = 3\nKeepDays = 10\n");
        List<String> heard = new CopyOnWriteArrayList<String>();
        // Exactly two listener calls are expected, for the warning and the error. INFO is written
        // to the file but does not reach listeners.
        CountDownLatch latch = new CountDownLatch(2);
        trace.addTraceFileListener(s -> {
            heard.add(s);
            latch.countDown();
        });

        trace.add("me", TraceFile.INFO, "hello");
        trace.add("me", TraceFile.DEBUG, "hidden");
        trace.add("me", TraceFile.WARNING, "careful");
        trace.addException("me", TraceFile.ERROR, "boom", new IllegalStateException("bad"));
        // Waits for both listener calls before the file is closed.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        trace.closeTraceFile();

        String[] names = logs.list();
        Arrays.sort(names);
        // Only today's log and notes.log remain; 20000101.txt is gone.
        assertEquals(Arrays.asList(trace.getLogNameFor(new java.util.Date()), "notes.log"), Arrays.asList(names));
        String text = readAll(logs);
        // Line layout: time, thread id in brackets, source in brackets, level in parentheses, then
        // the message.
        assertTrue(text, text.contains(" 12:34:56.789 [" + Thread.currentThread().getId() + "] [me] (INFO) hello"));
        assertFalse(text, text.contains("hidden"));
        // The exception's toString follows the message on the same line.
        assertTrue(text, text.contains("[me] (ERROR) boom java.lang.IllegalStateException: bad"));
        assertEquals(2, heard.size());
        assertTrue(heard.get(0), heard.get(0).endsWith("(WARNING) careful"));
    }

    @Test
    public void rotatesBySizeAndByDurationButNotOnABadSize() throws Exception {
        // 60 chunks of 20000 characters make about 1.2 MB, which crosses a 1M limit once and so
        // gives two files.
        char[] chunk = new char[20000];
        Arrays.fill(chunk, 'a');
        File bySize = folder.newFolder("size");
        TraceFile trace = open(bySize, "Level = 4\nLogRotationSize = 1M\n");
        for (int i = 0; i < 60; i++) {
            trace.add("r", TraceFile.INFO, new String(chunk));
        }
        trace.closeTraceFile();
        assertEquals(2, bySize.list().length);

        File badSize = folder.newFolder("bad");
        // A size given as 1K is not used for rotation: all 1.2 MB stay in one file.
        trace = open(badSize, "Level = 4\nLogRotationSize = 1K\n");
        for (int i = 0; i < 60; i++) {
            trace.add("r", TraceFile.INFO, new String(chunk));
        }
        trace.closeTraceFile();
        assertEquals(1, badSize.list().length);

        File byTime = folder.newFolder("time");
        // With LogRotationDuration = 1, the first write alone must not rotate, but moving the
        // clock on by two minutes must cause a rotation.
        trace = open(byTime, "LogRotationDuration = 1\n");
        CountDownLatch rotations = new CountDownLatch(1);
        trace.addTraceFileRotationListener(name -> rotations.countDown());
        long fixed = Clock.now;
        try {
            // The test starts from the real current time. The finally block puts the fixed value
            // back for the other tests.
            Clock.now = System.currentTimeMillis();
            trace.add("r", TraceFile.ERROR, "first");
            assertFalse(rotations.await(100, TimeUnit.MILLISECONDS));
            Clock.now += 2 * 60000L;
            trace.add("r", TraceFile.ERROR, "two minutes later");
        } finally {
            Clock.now = fixed;
        }
        assertTrue(rotations.await(5, TimeUnit.SECONDS));
        trace.closeTraceFile();
        String text = readAll(byTime);
        // The line written after the rotation carries a full date and time, yyyy-MM-dd
        // HH:mm:ss.SSS.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[[^\n]*two minutes later.*"));
    }

    @Test
    public void traceOutputSendsTheConsoleIntoTheTrace() throws Exception {
        File logs = folder.newFolder("console");
        // Built from a directory path alone, without an ini.
        TraceFile trace = new TraceFile(logs.getPath());
        PrintStream out = System.out;
        PrintStream err = System.err;
        // start replaces System.out and System.err. The originals are saved above so they can be
        // put back even if stop fails.
        TraceOutput.start(trace);
        try {
            System.out.println("ok");
            System.out.print("x");
            System.out.println();
            System.err.println("err line");
            // printStackTrace writes to System.err, yet the trace must log it as a single
            // [Exception] line.
            new IllegalArgumentException("shown once").printStackTrace();
            TraceOutput.stop();
            // stop puts back the streams that start kept in oldStdout and oldStderr.
            assertTrue(System.out == TraceOutput.oldStdout && System.err == TraceOutput.oldStderr);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        trace.closeTraceFile();

        String[] lines = readAll(logs).split("\r?\n");
        // Four lines result. The print("x") is completed by println() into one line, and the stack
        // trace adds only one line.
        assertEquals(Arrays.toString(lines), 4, lines.length);
        assertTrue(lines[0], lines[0].endsWith("[System] (DEBUG) ok"));
        assertTrue(lines[1], lines[1].endsWith("[System] (DEBUG) x"));
        assertTrue(lines[2], lines[2].endsWith("[System] (ERROR) err line"));
        assertTrue(lines[3], lines[3].contains("[Exception] (ERROR) java.lang.IllegalArgumentException: shown once"));
    }

    @Test
    public void removingARotationListenerBeforeAnyWasAdded() throws Exception {
        TraceFile trace = open(folder.newFolder("logs"), "");
        // Removing a listener from an empty list must not throw.
        trace.removeTraceFileRotationListener(name -> { });
        trace.closeTraceFile();
    }

    @Test
    public void rotationSizeOf2048MegabytesKeepsOneFile() throws Exception {
        File logs = folder.newFolder("big");
        // 2048 megabytes is 2147483648 bytes, one more than Integer.MAX_VALUE. Three short lines
        // must still leave exactly one file.
        TraceFile trace = open(logs, "Level = 4\nLogRotationSize = 2048M\n");
        for (int i = 0; i < 3; i++) {
            trace.add("r", TraceFile.INFO, "line " + i);
        }
        trace.closeTraceFile();
        assertEquals(1, logs.list().length);
    }
}
