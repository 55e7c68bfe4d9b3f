/*
 * Checks AsyncOutputStream. Writes go into a BufferingStrategy, and a worker thread begun by
 * start() copies them to a target stream. Target records what arrives and can hold writes on a
 * latch, slow them or fail them, which lets tests catch the worker in the middle of a write.
 * Strategy kinds are a 64-byte memory buffer, two memory buffers, and a 16-byte memory buffer that
 * spills to a file. Tests cover byte order, the tail written on close, flush, flushes racing
 * writes, failures after close, and the events each notification type reports.
 */
package com.ralderen.ultools.io.noutputstream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.io.noutputstream.notification.DummyAsyncOutputStreamNotification;
import com.ralderen.ultools.io.noutputstream.notification.DummyBufferingStrategyNotification;
import com.ralderen.ultools.io.noutputstream.notification.JavaLoggingAsyncOutputStreamNotification;
import com.ralderen.ultools.io.noutputstream.notification.JavaLoggingBufferingStrategyNotification;
import com.ralderen.ultools.io.noutputstream.notification.SystemErrorAsyncOutputStreamNotification;
import com.ralderen.ultools.io.noutputstream.notification.SystemErrorBufferingStrategyNotification;
import com.ralderen.ultools.io.noutputstream.notification.TraceFileAsyncOutputStreamNotification;
import com.ralderen.ultools.io.noutputstream.notification.TraceFileBufferingStrategyNotification;
import com.ralderen.ultools.io.noutputstream.strategy.DoubleMemoryBufferingStrategy;
import com.ralderen.ultools.io.noutputstream.strategy.MemoryAndDiskBufferingStrategy;
import com.ralderen.ultools.io.noutputstream.strategy.SimpleMemoryBufferingStrategy;
import com.ralderen.ultools.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** io.noutputstream.AsyncOutputStream over each buffering strategy and notification. */
public class NAsyncOutputStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records what reaches it; can slow or hold writes, fail them, and refuses writes once closed. */
    static class Target extends OutputStream {
        /**
         * The worker writes and the test reads, so every access to got holds its lock.
         */
        private final ByteArrayOutputStream got = new ByteArrayOutputStream();
        /**
         * Counts down on the first write call, letting a test know the worker is inside write.
         */
        final CountDownLatch entered = new CountDownLatch(1);
        volatile CountDownLatch gate;
        volatile int delay;
        volatile boolean failing;
        volatile boolean closed;

        @Override
        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            entered.countDown();
            try {
                // Holds the write until the gate opens, for at most 5 seconds.
                if (gate != null) {
                    gate.await(5, TimeUnit.SECONDS);
                }
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
            // Checked after the hold, so a close that happens while a write is held still makes
            // that write fail.
            if (closed || failing) {
                throw new IOException(closed ? "closed" : "failing");
            }
            synchronized (got) {
                got.write(b, off, len);
            }
        }

        @Override
        public void close() {
            closed = true;
        }

        byte[] bytes() {
            synchronized (got) {
                return got.toByteArray();
            }
        }
    }

    /**
     * Bytes follow i*7+3, so d[0]=3 and d[1]=10; a lost, repeated or reordered byte changes the
     * content the test compares.
     */
    private static byte[] data(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 7 + 3);
        }
        return b;
    }

    /**
     * 0.8 is the share of the buffer that triggers the space warning: 0.8 of 64 is 51.2, shown as
     * 51 in the trace text checked below.
     */
    private BufferingStrategy strategy(int kind, BufferingStrategyNotification n) throws IOException {
        switch (kind) {
        case 0:
            return new SimpleMemoryBufferingStrategy(64, n, 0.8);
        case 1:
            return new DoubleMemoryBufferingStrategy(64, 0.5, n, 0.8);
        default:
            return new MemoryAndDiskBufferingStrategy(16, tmp.newFile().getPath(), 64, n, 0.8);
        }
    }

    /**
     * Bytes reach the target only after start has run the worker.
     */
    private AsyncOutputStream start(Target target, BufferingStrategy s, AsyncOutputStreamNotification n) {
        AsyncOutputStream os = new AsyncOutputStream(target, s, n);
        os.start();
        return os;
    }

    /** Small, single-byte, spilling and larger-than-capacity writes, with flushes between. */
    private static void writeMix(OutputStream os, byte[] d) throws IOException {
        // The writes total exactly 300 bytes: 10, 1, 5, 100, six of 30, then 4. The 100-byte write
        // is larger than the 64-byte memory capacity.
        os.write(d, 0, 10);
        os.write(d[10]);
        os.flush();
        os.write(d, 11, 5);
        os.write(d, 16, 100);
        for (int off = 116; off < 296; off += 30) {
            os.write(d, off, 30);
        }
        os.flush();
        os.write(Arrays.copyOfRange(d, 296, 300));
    }

    @Test(timeout = 20000)
    public void everyStrategyDeliversAllBytesInOrder() throws Exception {
        byte[] d = data(300);
        for (int kind = 0; kind < 3; kind++) {
            Target target = new Target();
            AsyncOutputStream os = start(target, strategy(kind, new DummyBufferingStrategyNotification()),
                    new DummyAsyncOutputStreamNotification());
            writeMix(os, d);
            // close returns only after the worker has delivered every byte and closed the target.
            os.close();
            assertArrayEquals("strategy " + kind, d, target.bytes());
            assertTrue(target.closed);
        }
    }

    @Test(timeout = 20000)
    public void closeWritesTheTailBeforeStoppingTheWorker() throws Exception {
        byte[] d = data(40);
        for (int kind = 0; kind < 3; kind++) {
            Target target = new Target();
            // 30 ms per target write keeps the worker busy when close is called.
            target.delay = 30;
            AsyncOutputStream os = start(target, strategy(kind, new DummyBufferingStrategyNotification()),
                    new DummyAsyncOutputStreamNotification());
            os.write(d, 0, 10);
            os.close();
            // All 10 bytes arrive even though close follows the write at once.
            assertArrayEquals("strategy " + kind, Arrays.copyOf(d, 10), target.bytes());
        }
    }

    @Test(timeout = 10000)
    public void memoryAndDiskFlushWritesTheMemoryPart() throws Exception {
        Target target = new Target();
        AsyncOutputStream os = start(target, strategy(2, new DummyBufferingStrategyNotification()),
                new DummyAsyncOutputStreamNotification());
        byte[] d = data(100);
        os.write(d, 0, 5);
        os.flush();
        // flush returns only once the 5 bytes are in the target.
        assertArrayEquals(Arrays.copyOf(d, 5), target.bytes());
        // 5 more fill memory up to 10 of 16, then 90 spill to the file
        os.write(d, 5, 95);
        os.flush();
        assertArrayEquals(d, target.bytes());
        os.close();
    }

    @Test(timeout = 10000)
    public void doubleMemorySecondFlushDoesNotRepeatData() throws Exception {
        final Target target = new Target();
        // The gate holds the first write inside the target so the next flush comes while it is in
        // progress.
        target.gate = new CountDownLatch(1);
        AsyncOutputStream os = start(target, strategy(1, new DummyBufferingStrategyNotification()),
                new DummyAsyncOutputStreamNotification());
        os.write("abc".getBytes(StandardCharsets.US_ASCII));
        os.flush();
        assertTrue(target.entered.await(5, TimeUnit.SECONDS));
        // second flush while the worker is still writing the first one
        os.flush();
        target.gate.countDown();
        os.write('d');
        os.flush();
        os.close();
        // Exactly "abcd": the second flush did not send "abc" again.
        assertEquals("abcd", new String(target.bytes(), StandardCharsets.US_ASCII));
    }

    @Test(timeout = 20000)
    public void writesRightAfterAFlushDoNotDeadlock() throws Exception {
        byte[] d = data(100);
        for (int kind = 0; kind < 2; kind++) {
            Target target = new Target();
            AsyncOutputStream os = start(target, strategy(kind, new DummyBufferingStrategyNotification()),
                    new DummyAsyncOutputStreamNotification());
            // Covers the two memory strategies only. Each round adds 5 + 100 bytes, so 3000 rounds
            // must deliver 315000 bytes.
            for (int i = 0; i < 3000; i++) {
                os.write(d, 0, 5);
                os.flush();
                // larger than the capacity: handed over at once, while the flush may be releasing
                os.write(d, 0, 100);
            }
            os.close();
            assertEquals("strategy " + kind, 3000 * 105, target.bytes().length);
        }
    }

    /** Records the stream notifications. */
    static class Recorder implements AsyncOutputStreamNotification {
        /**
         * Notifications come from the worker and the test thread, so every method of Recorder is
         * synchronized.
         */
        final List<String> events = new ArrayList<String>();

        public synchronized void printConf(String msg) {
            events.add("conf " + msg);
        }

        public synchronized void throwsIOException(IOException e) {
            events.add("throws " + e.getMessage());
        }

        public synchronized void catchIOException(IOException e) {
            events.add("catch " + e.getMessage());
        }

        synchronized String all() {
            return events.toString();
        }
    }

    @Test(timeout = 10000)
    public void failedWriteIsReportedAndWritesAfterCloseThrow() throws Exception {
        Target target = new Target();
        // Every write to the target throws "failing", so the worker's first write fails.
        target.failing = true;
        Recorder rec = new Recorder();
        AsyncOutputStream os = start(target, strategy(0, new DummyBufferingStrategyNotification()), rec);
        os.write(data(10));
        os.flush();
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 seconds for the worker to close the target after the failure.
        while (!target.closed && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("target closed after the failure", target.closed);
        // the worker is gone; close must not wait for it
        os.close();
        try {
            os.write(1);
            fail("write after close");
        } catch (IOException expected) {
        }
        String all = rec.all();
        // The configuration notice comes first, then the failure the worker caught, then the write
        // refused after close.
        assertTrue(all, all.startsWith("[conf AsyncOutputStream configuration: [BufferingStrategy: SimpleMemory"));
        assertTrue(all, all.contains("catch failing"));
        assertTrue(all, all.contains("throws write(int) method: AsyncOutputStream is closed!"));
    }

    @Test(timeout = 20000)
    public void notificationsReceiveTheEvents() throws Exception {
        byte[] d = data(300);
        // System.err notifications
        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Target target = new Target();
        System.setErr(new PrintStream(err, true));
        try {
            AsyncOutputStream os = start(target, strategy(2, new SystemErrorBufferingStrategyNotification()),
                    new SystemErrorAsyncOutputStreamNotification());
            writeMix(os, d);
            os.close();
        } finally {
            System.setErr(oldErr);
        }
        assertArrayEquals(d, target.bytes());
        String text = err.toString();
        // The 16-byte memory part overflows, so the disk strategy reports both writing to and
        // reading from its file.
        assertTrue(text, text.contains("CONFIG: AsyncOutputStream configuration: [BufferingStrategy: MemoryAndDiskBufferingStrategy"));
        assertTrue(text, text.contains("FINE: Write in file ("));
        assertTrue(text, text.contains("FINE: Read from file ("));

        // java logging notifications
        target = new Target();
        // With java logging only byte delivery is checked; the logged text is not read.
        AsyncOutputStream os = start(target,
                strategy(1, new JavaLoggingBufferingStrategyNotification(LogFactory.getLog(NAsyncOutputStreamTest.class))),
                new JavaLoggingAsyncOutputStreamNotification(LogFactory.getLog(NAsyncOutputStreamTest.class)));
        writeMix(os, d);
        os.close();
        assertArrayEquals(d, target.bytes());

        // trace file notifications
        File dir = tmp.newFolder("trace");
        // TraceFile gets a directory path ending in a separator; every file it writes there is
        // read back below.
        TraceFile trace = new TraceFile(dir.getPath() + File.separator);
        target = new Target();
        os = start(target, strategy(0, new TraceFileBufferingStrategyNotification("strat", trace)),
                new TraceFileAsyncOutputStreamNotification("async", trace));
        writeMix(os, d);
        os.close();
        trace.closeTraceFile();
        assertArrayEquals(d, target.bytes());
        StringBuilder sb = new StringBuilder();
        for (File f : dir.listFiles()) {
            sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
        }
        text = sb.toString();
        assertTrue(text, text.contains("AsyncOutputStream configuration: [BufferingStrategy: SimpleMemoryBufferingStrategy: (64)]"));
        assertTrue(text, text.contains("Put method: (0, 10)"));
        // The 100-byte write is reported against the 64-byte capacity.
        assertTrue(text, text.contains("100 >= 64"));
        // 51 is the 80% mark of the 64-byte buffer, from 0.8 × 64 = 51.2.
        assertTrue(text, text.contains("80% buffer space used! (51 <= 60)"));
    }

    @Test(timeout = 10000)
    public void doubleMemoryOversizedPutAfterAnExactFillKeepsBothBatches() throws Exception {
        final Target target = new Target();
        target.gate = new CountDownLatch(1);
        AsyncOutputStream os = start(target, strategy(1, new DummyBufferingStrategyNotification()),
                new DummyAsyncOutputStreamNotification());
        byte[] d = data(132);
        // fills the first 32-byte buffer exactly: handed to the worker, which the target holds
        os.write(d, 0, 32);
        assertTrue(target.entered.await(5, TimeUnit.SECONDS));
        // Opens the gate after 200 ms, so the 100-byte write below starts while the first batch is
        // still held in the target.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                target.gate.countDown();
            }
        }.start();
        // larger than both buffers while the first batch is still being written
        os.write(d, 32, 100);
        os.close();
        // All 132 bytes arrive in order: the 32 bytes that filled the first buffer and then the
        // 100 that were larger than both buffers.
        assertArrayEquals(d, target.bytes());
    }
}
