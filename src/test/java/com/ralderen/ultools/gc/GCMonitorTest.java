/*
 * Checks GCMonitor. start binds a single instance in NamingService under "GCMonitor" and runs a
 * daemon thread of that name, and a second start keeps the first instance. stop ends the thread.
 * logsCollections runs this class's main in a child JVM that forces one collection, then matches
 * the start, collection and end messages in its output.
 */
package com.ralderen.ultools.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralderen.ultools.NamingService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** One daemon monitor thread per JVM, bound as "GCMonitor", ended by stop(). */
public class GCMonitorTest {

    /**
     * Scans all live threads for one named "GCMonitor", failing if it finds two, and returns null
     * when there is none.
     */
    private static Thread monitorThread() {
        Thread found = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("GCMonitor".equals(t.getName()) && t.isAlive()) {
                assertEquals("only one monitor", null, found);
                found = t;
            }
        }
        return found;
    }

    @Test
    public void startStop() throws Exception {
        GCMonitor.start();
        Object bound = NamingService.lookup("GCMonitor");
        assertTrue(bound instanceof GCMonitor);
        GCMonitor.start();
        assertSame(bound, NamingService.lookup("GCMonitor"));
        Thread t = monitorThread();
        assertNotNull(t);
        assertTrue(t.isDaemon());
        GCMonitor.stop();
        t.join(2000);
        assertFalse(t.isAlive());
    }

    /** Run in a fresh JVM by logsCollections: one forced collection while monitored. */
    public static void main(String[] args) throws Exception {
        GCMonitor.start();
        Thread t = monitorThread();
        System.gc();
        // Gives the monitor thread time to report the forced collection before stop ends it.
        Thread.sleep(1300);
        GCMonitor.stop();
        t.join(2000);
    }

    @Test
    public void logsCollections() throws Exception {
        // Uses the same java binary and class path as this JVM, with stderr merged into stdout so
        // every message is read from one stream.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
                System.getProperty("java.class.path"), GCMonitorTest.class.getName()).redirectErrorStream(true).start();
        // waitFor returns false when 20 seconds pass, which fails the test rather than leaving the
        // child running unchecked.
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out, out.contains("GCMonitor started"));
        // (?s) lets .* cross newlines. The collection line must carry an HH:mm:ss.SSS time and a
        // duration in milliseconds.
        assertTrue(out, out.matches("(?s).* occured at \\d\\d:\\d\\d:\\d\\d\\.\\d{3}, took \\d+ms.*"));
        assertTrue(out, out.contains("GCMonitor ended"));
    }
}
