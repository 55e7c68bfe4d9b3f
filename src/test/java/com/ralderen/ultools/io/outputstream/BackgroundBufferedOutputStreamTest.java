/*
 * Tests a buffering stream that queues writes and hands them to a background sender on flush. Peer
 * is the destination and Recording captures the messages the stream reports. Peer can delay each
 * write or hold it on a latch until it is closed, so the tests can fill the buffer while the
 * sender is busy. Each test writes from the test thread, then checks what reached Peer, whether
 * the stream is still open, and which warnings and errors were recorded.
 */
package com.ralderen.ultools.io.outputstream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The background buffer TransportTcp writes through. */
public class BackgroundBufferedOutputStreamTest {

    /** Records what reaches it; can slow each write or hold it until closed. */
    static class Peer extends OutputStream {
        /**
         * Guarded by its own monitor because the background sender writes here while the test
         * thread reads it through text().
         */
        private final ByteArrayOutputStream got = new ByteArrayOutputStream();
        volatile int delay;
        volatile boolean stuck;
        final CountDownLatch closed = new CountDownLatch(1);

        @Override
        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            try {
                // With stuck set, a write waits up to 5 s for close(). If close comes first the
                // write fails; otherwise it carries on and records the bytes after the wait.
                if (stuck && closed.await(5, TimeUnit.SECONDS)) {
                    throw new IOException("peer closed");
                }
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the bytes are still recorded below.
                Thread.currentThread().interrupt();
            }
            synchronized (got) {
                got.write(b, off, len);
            }
        }

        @Override
        public void close() {
            closed.countDown();
        }

        String text() {
            synchronized (got) {
                // ISO-8859-1 maps each byte to one char, so the text length equals the byte count
                // that waitForText compares against.
                return new String(got.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }
    }

    /** Collects onError and onWarning the way TransportTcp overrides them (not under the stream lock). */
    static class Recording extends BackgroundBufferedOutputStream {
        /**
         * Synchronized because the stream may call the callbacks from its background thread as
         * well as from the writer's thread.
         */
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

        Recording(OutputStream os, int size, int timeout, int tracing) {
            super(os, size, timeout, tracing);
        }

        @Override
        public void onError(String text) {
            messages.add("E " + text);
        }

        @Override
        public void onWarning(String text) {
            messages.add("W " + text);
        }

        String all() {
            return messages.toString();
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String waitForText(Peer peer, int len) throws InterruptedException {
        // Polls every 10 ms for up to 3 s, then returns whatever has arrived, so a slow sender
        // shows up as a failed equality against the partial text.
        long end = System.currentTimeMillis() + 3000;
        while (peer.text().length() < len && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return peer.text();
    }

    @Test(timeout = 10000)
    public void flushSendsInBackgroundAndCloseWaitsForTheRest() throws Exception {
        Peer peer = new Peer();
        Recording os = new Recording(peer, 16, 3000, -1);
        os.write(ascii("hello "), 0, 6);
        os.write('w');
        // The 7 bytes fit the 16-byte buffer, so nothing is sent before flush.
        assertEquals("", peer.text());
        os.flush();
        assertEquals("hello w", waitForText(peer, 7));
        // From here each Peer write takes 200 ms, so close must wait for the background send to
        // finish.
        peer.delay = 200;
        os.write(ascii("orld"), 0, 4);
        // The test expects each char to go out as its low byte: 0x0141 keeps 0x41, which reads as
        // 'A'.
        os.write(new char[] { '!', '\u0141' }, 0, 2);
        os.flush();
        os.close();
        assertEquals("hello world!A", peer.text());
        assertEquals(0, peer.closed.getCount());
        assertFalse(os.isOpen());
        // With tracing -1 and a peer that keeps up, no warning or error is expected.
        assertEquals("[]", os.all());
        try {
            os.write(1);
            fail("write after close");
        } catch (IOException expected) {
        }
    }

    @Test(timeout = 10000)
    public void bigWritesAndWriteDirectBypassTheBuffer() throws Exception {
        Peer peer = new Peer();
        BackgroundBufferedOutputStream os = new BackgroundBufferedOutputStream(peer, 8, 1000);
        os.write(ascii("ab"), 0, 2);
        // writeDirect reaches the peer at once, ahead of the buffered "ab".
        os.writeDirect(ascii("XY"), 0, 2);
        assertEquals("XY", peer.text());
        // larger than the buffer: the pending bytes go first, then these, at once
        os.write(ascii("0123456789"), 0, 10);
        assertEquals("XYab0123456789", peer.text());
        os.write(ascii("cd"), 0, 2);
        os.close();
        assertEquals("XYab0123456789cd", peer.text());
    }

    @Test(timeout = 10000)
    public void overflowWithAStuckPeerWarnsThenFailsAndCloses() throws Exception {
        Peer peer = new Peer();
        peer.stuck = true;
        // Size 10, timeout 300 and tracing 50 match the 50 ms warning and the timeout error
        // expected below.
        Recording os = new Recording(peer, 10, 300, 50);
        os.write(ascii("0123456789"), 0, 10);
        os.flush();
        // the background thread is now held by the peer; this fills the buffer again
        os.write(ascii("abcdefghij"), 0, 10);
        try {
            // There is no room, so the write waits, warns after 50 ms, and after 300 ms reports
            // the error and closes the stream.
            os.write('x');
            fail("no room and no reader");
        } catch (IOException e) {
            assertEquals("Write time out - Peer is not reading data!", e.getMessage());
        }
        assertFalse(os.isOpen());
        String all = os.all();
        assertTrue(all, all.contains("W Output stream is flushing for 50 millisecond(s)"));
        assertTrue(all, all.contains("E Peer is not reading data!"));
        // The timeout error is expected last, after the warning and the peer error.
        assertTrue(all, all.endsWith("E Write time out - Peer is not reading data!]"));
        // Closing the stream closes Peer, which releases its latch, so the held background write
        // throws instead of waiting out its 5 s.
        assertEquals(0, peer.closed.getCount());
    }

    @Test(timeout = 10000)
    public void slowPeerGetsAWarningThenSuccess() throws Exception {
        Peer peer = new Peer();
        Recording os = new Recording(peer, 10, 3000, 20);
        peer.delay = 300;
        os.write(ascii("0123456789"), 0, 10);
        os.flush();
        // Gives the sender time to take the first ten bytes into its 300 ms Peer write.
        Thread.sleep(50);
        os.write(ascii("abcdefghij"), 0, 10);
        // no room until the peer has taken the first ten bytes
        os.write('x');
        os.close();
        assertEquals("0123456789abcdefghijx", peer.text());
        // The wait for room lasts about 300 ms. That is past the 20 ms tracing mark but well
        // inside the 3000 ms timeout, so a warning and a success message are expected and no
        // error.
        assertEquals("[W Output stream is flushing for 20 millisecond(s), W Output stream has been succesfully flushed]", os.all());
    }

    @Test(timeout = 10000)
    public void bigWriteAfterAFailedSendThrowsIOException() throws Exception {
        Peer peer = new Peer();
        peer.stuck = true;
        // Releasing the latch before any write makes every stuck write throw "peer closed" at
        // once.
        peer.close(); // every write now fails
        Recording os = new Recording(peer, 8, 1000, -1);
        os.write(ascii("ab"), 0, 2);
        try {
            // The 10 bytes exceed the 8-byte buffer, so the 2 pending bytes must be sent first;
            // that send fails and the IOException is expected to reach the caller.
            os.write(ascii("0123456789"), 0, 10);
            fail("the pending bytes could not be sent");
        } catch (IOException expected) {
        }
        assertFalse(os.isOpen());
    }

    @Test(timeout = 10000)
    public void tracingDelayEqualToTheTimeoutStillTimesOut() throws Exception {
        Peer peer = new Peer();
        peer.stuck = true;
        // Tracing equals the 300 ms timeout, which checks that the warning point does not push the
        // timeout back.
        Recording os = new Recording(peer, 10, 300, 300);
        os.write(ascii("0123456789"), 0, 10);
        os.flush();
        os.write(ascii("abcdefghij"), 0, 10);
        long start = System.currentTimeMillis();
        try {
            os.write('x');
            fail("no room and no reader");
        } catch (IOException e) {
            assertEquals("Write time out - Peer is not reading data!", e.getMessage());
        }
        // 2000 ms leaves room over the 300 ms timeout while staying below Peer's 5 s hold, so a
        // write that waited on the peer would fail here.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
