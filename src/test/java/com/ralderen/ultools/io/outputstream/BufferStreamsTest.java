/*
 * Tests the SizedBuffer types and the output streams built over them. MemoryBuffer and FileBuffer
 * are checked directly through writeBytes, readBytes and hasMoreData. MemoryAndDiskBuffer is
 * configured from Preferences keys and checked for spilling to its file and for read order. The
 * stream tests write to a Peer that can hold writes on a latch, so data piles up in memory and
 * file while the peer is busy. They then check that the peer gets every byte in order and is
 * closed, and that the buffer file is deleted.
 */
package com.ralderen.ultools.io.outputstream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.ultools.prefs.SimplePreferences;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SizedBuffers and the streams over them. */
public class BufferStreamsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] data(int n) {
        // The value changes from byte to byte, so a chunk that is out of order or shifted by a few
        // bytes fails the array comparison.
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 13 + 1);
        }
        return b;
    }

    /** Reads everything a buffer holds, checking no read exceeds max. */
    private static byte[] drain(SizedBuffer buffer, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (buffer.hasMoreData()) {
            ReadableBuffer r = buffer.readBytes();
            assertTrue(r.getSize() > 0 && r.getSize() <= max);
            // Only the first getSize bytes are valid; the backing array may be longer.
            out.write(r.getByteBuffer(), 0, r.getSize());
        }
        return out.toByteArray();
    }

    @Test
    public void memoryAndFileBuffersReadInChunksAndRefuseOverflow() throws Exception {
        byte[] d = data(300);
        File file = new File(tmp.getRoot(), "fb.ods");
        // Both get 200 and 64, and each read is expected to return at most 64 bytes.
        SizedBuffer[] buffers = { new MemoryBuffer(200, 64), new FileBuffer(file, 200, 64) };
        for (SizedBuffer buffer : buffers) {
            String k = buffer.toString();
            assertEquals(k, 150, buffer.writeBytes(d, 0, 150));
            try {
                // 150 + 51 = 201 exceeds 200, so the whole write is refused; the later size of 170
                // = 150 + 20 shows none of the 51 bytes were kept.
                buffer.writeBytes(d, 150, 51);
                fail(k);
            } catch (IOException e) {
                assertEquals(SizedBuffer.EXCEPTION_BUFFER_FULL, e.getMessage());
            }
            buffer.writeBytes(d, 150, 20);
            assertEquals(k, 170, buffer.getBufferedDataSize());
            assertArrayEquals(k, Arrays.copyOf(d, 170), drain(buffer, 64));
            // once read up, the whole size is free again
            assertEquals(k, 200, buffer.getAvailableSize());
            // Once the buffer is empty, a write of exactly its capacity is accepted.
            buffer.writeBytes(d, 0, 200);
            assertArrayEquals(k, Arrays.copyOf(d, 200), drain(buffer, 64));
            buffer.close();
            assertFalse(k, buffer.isOpen());
            // After close the buffer reports no space, and FileBuffer's file is expected to be
            // gone, which is checked after the loop.
            assertEquals(k, 0, buffer.getAvailableSize());
        }
        assertFalse(file.exists());
    }

    @Test
    public void memoryAndDiskBufferSpillsToItsFileAndKeepsOrder() throws Exception {
        Preferences prefs = new SimplePreferences();
        prefs.putInt("maxMemSize", 100);
        prefs.putInt("maxSize", 1000);
        prefs.putInt("maxRead", 64);
        prefs.put("path", tmp.getRoot().getPath());
        MemoryAndDiskBuffer buffer = new MemoryAndDiskBuffer("sess", prefs);
        File file = buffer.getBufferFile();
        assertEquals(tmp.getRoot(), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("sess_\\d+\\.ods"));
        // 1100 is the 100 bytes of memory plus the 1000 of the file.
        assertEquals(1100, buffer.getMaxSize());
        byte[] d = data(600);
        buffer.writeBytes(d, 0, 60);
        // 40 more fill the memory, the other 210 go to the file
        assertEquals(250, buffer.writeBytes(d, 60, 250));
        // With memory full only the file's space counts: 1000 - 210 = 790.
        assertEquals(1000 - 210, buffer.getAvailableSize());
        ReadableBuffer first = buffer.readBytes();
        // The first read returns all 100 memory bytes in one chunk, more than maxRead 64.
        assertArrayEquals(Arrays.copyOf(d, 100), Arrays.copyOf(first.getByteBuffer(), first.getSize()));
        // the memory is free, yet new bytes follow the file's until it is drained
        buffer.writeBytes(d, 310, 90);
        // Drains the 210 file bytes plus the 90 new ones, d[100..400), in chunks of at most 100.
        assertArrayEquals(Arrays.copyOfRange(d, 100, 400), drain(buffer, 100));
        buffer.writeBytes(d, 400, 50);
        // Once the file is drained the 50 bytes go to memory, so 1100 - 50 remain.
        assertEquals(1100 - 50, buffer.getAvailableSize());
        assertArrayEquals(Arrays.copyOfRange(d, 400, 450), drain(buffer, 100));
        // An empty buffer returns null rather than an empty chunk.
        assertNull(buffer.readBytes());
        buffer.close();
        assertFalse(file.exists());

        File a = MemoryAndDiskBuffer.createUniqueFile("x", " ");
        File b = MemoryAndDiskBuffer.createUniqueFile("x", null);
        // A blank path falls back to a data directory under the working directory.
        assertEquals(new File(".//data//").getPath(), a.getParentFile().getPath());
        assertFalse(a.getName().equals(b.getName()));
        // With a null prefix the name is expected to be two digit groups joined by an underscore.
        assertTrue(MemoryAndDiskBuffer.createUniqueFile(null, "p").getName().matches("\\d+_\\d+\\.ods"));
    }

    /** Records what reaches it; can hold writes until released or for holdMillis at most. */
    static class Peer extends OutputStream {
        private final ByteArrayOutputStream got = new ByteArrayOutputStream();
        /**
         * While null, writes pass through at once; when set, each write waits on the latch until
         * it is counted down or holdMillis passes.
         */
        volatile CountDownLatch gate;
        volatile int holdMillis = 5000;
        /**
         * Counted down on the first write, so a test can tell when the sender is inside Peer.
         */
        final CountDownLatch entered = new CountDownLatch(1);
        volatile boolean closed;

        @Override
        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            entered.countDown();
            try {
                if (gate != null) {
                    // await returns after holdMillis even if the latch is never released, and the
                    // bytes are then recorded anyway.
                    gate.await(holdMillis, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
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

    @Test(timeout = 10000)
    public void memoryAndFileBufferOutputStreamCloseWritesWhatIsBuffered() throws Exception {
        byte[] d = data(3000);
        Preferences prefs = new SimplePreferences();
        // Only memory size and path are set, and the 3000 bytes exceed the 1000-byte memory.
        prefs.putInt("maxMemSize", 1000);
        prefs.put("path", tmp.getRoot().getPath());
        Peer peer = new Peer();
        MemoryAndFileBufferOutputStream os = new MemoryAndFileBufferOutputStream(peer, "m", prefs);
        os.write(d, 0, 10);
        os.write(d[10]);
        os.write(d, 11, 2989);
        os.close();
        assertArrayEquals(d, peer.bytes());
        assertTrue(peer.closed);
        // The buffer file under the temp folder must be deleted on close.
        assertEquals(0, tmp.getRoot().list().length);

        peer = new Peer();
        // This constructor takes a prefix and a directory path instead of Preferences, and the
        // null prefix is accepted.
        os = new MemoryAndFileBufferOutputStream(peer, null, tmp.getRoot().getPath());
        os.write(d);
        os.flush();
        os.write(d, 0, 5);
        os.close();
        // 3000 + 5 bytes, so the flush in between lost nothing.
        assertEquals(3005, peer.bytes().length);
    }

    @Test(timeout = 10000)
    public void asyncStreamOverMemoryAndDiskSpillsAndDrainsInOrder() throws Exception {
        byte[] d = data(5000);
        Preferences prefs = new SimplePreferences();
        prefs.putInt("maxMemSize", 1000);
        prefs.putInt("maxSize", 1000);
        prefs.putInt("maxRead", 512);
        prefs.put("path", tmp.getRoot().getPath());
        Peer peer = new Peer();
        peer.gate = new CountDownLatch(1);
        NewMemoryAndFileBufferOutputStream os = new NewMemoryAndFileBufferOutputStream(peer, "n", prefs);
        File file = os.getFile();
        os.write(d, 0, 500);
        os.flush();
        // Waits until the sender is blocked in Peer holding the first 500 bytes.
        assertTrue(peer.entered.await(5, TimeUnit.SECONDS));
        // the peer holds the first chunk: the rest goes to memory then to the file
        for (int off = 500; off < 2300; off += 300) {
            // Six writes of 300 make 1800: 1000 fill the memory and 800 go to the file.
            os.write(d, off, 300);
        }
        assertTrue(file.length() > 0);
        peer.gate.countDown();
        // Flushing after the release sends the memory and file bytes; the loop then waits for all
        // 2300.
        os.flush();
        long end = System.currentTimeMillis() + 3000;
        while (peer.bytes().length < 2300 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // larger than memory and file together: written straight to the peer
        os.write(d, 2300, 2700);
        // Checked without polling: 2700 exceeds memory plus file (2000), so the write reaches the
        // peer before it returns.
        assertEquals(5000, peer.bytes().length);
        os.close();
        assertArrayEquals(d, peer.bytes());
        assertFalse(file.exists());
        try {
            os.write(1);
            fail("write after close");
        } catch (IOException expected) {
        }
    }

    @Test(timeout = 10000)
    public void asyncStreamClosesWhenThePeerDoesNotRead() throws Exception {
        Peer peer = new Peer();
        peer.gate = new CountDownLatch(1);
        peer.holdMillis = 600;
        // A stream built with 100 and 200. Peer holds each write for up to 600 ms, longer than the
        // 200 ms wait the test expects before the timeout.
        BackgroundBufferedOutputStreamConfRead os = new BackgroundBufferedOutputStreamConfRead(peer, 100, 200);
        os.write(data(100), 0, 100);
        os.flush();
        // Lets the sender take the first 100 bytes and block in Peer.
        Thread.sleep(50);
        os.write(data(100), 0, 100);
        // no room within the timeout: the stream closes itself and the write fails
        try {
            os.write(data(10), 0, 10);
            fail("write past the timeout");
        } catch (IOException e) {
            assertEquals(AsyncOutputStream.EXCEPTION_TIMEOUT, e.getMessage());
        }
        assertFalse(os.isOpen());
        assertTrue(peer.closed);
        // Releasing Peer now does not reopen the stream, and a later write gets a different
        // message from the one that timed out.
        peer.gate.countDown();
        try {
            os.write(data(10), 0, 10);
            fail("write after the timeout");
        } catch (IOException e) {
            assertEquals(AsyncOutputStream.EXCEPTION_OUTPUT_CLOSED, e.getMessage());
        }
    }

    /** 64 bytes at most, with a 200 ms timeout. */
    private static ImprovedBufferOutputStream improvedBuffer(Peer peer) throws Exception {
        Preferences prefs = new SimplePreferences();
        prefs.putInt("maxSize", 64);
        // The timeout is given as a string, maxSize as an int.
        prefs.put("timeout", "200");
        return new ImprovedBufferOutputStream(peer, prefs);
    }

    @Test(timeout = 10000)
    public void improvedBufferMergesWritesInOrder() throws Exception {
        Peer peer = new Peer();
        peer.gate = new CountDownLatch(1);
        ImprovedBufferOutputStream os = improvedBuffer(peer);
        byte[] d = data(150);
        os.write(Arrays.copyOf(d, 10));
        for (int i = 10; i < 50; i++) {
            // Forty single-byte writes arrive while the peer holds the first write, so they
            // collect in the buffer.
            os.write(d[i]);
        }
        peer.gate.countDown();
        // These 100 bytes exceed maxSize 64 and must still land after the earlier 50.
        os.write(Arrays.copyOfRange(d, 50, 150));
        os.close();
        assertArrayEquals(d, peer.bytes());
        try {
            os.write(1);
            fail("write after close");
        } catch (IOException e) {
            assertEquals("Stream closed", e.getMessage());
        }
    }

    @Test(timeout = 10000)
    public void improvedBufferCopiesTheCallersArrayAndClosesThePeer() throws Exception {
        Peer peer = new Peer();
        peer.gate = new CountDownLatch(1);
        ImprovedBufferOutputStream os = improvedBuffer(peer);
        byte[] b = { 1, 2, 3 };
        os.write(b);
        // The sender is now inside Peer with the bytes it was handed.
        assertTrue(peer.entered.await(5, TimeUnit.SECONDS));
        b[0] = 9; // the caller reuses its array
        peer.gate.countDown();
        os.close();
        // Peer sees 1, not 9, so the stream handed on a copy rather than the caller's array.
        assertArrayEquals(new byte[] { 1, 2, 3 }, peer.bytes());
        assertTrue(peer.closed);
    }

    @Test(timeout = 10000)
    public void memoryAndFileBufferOutputStreamFlushReachesTheTarget() throws Exception {
        Peer peer = new Peer();
        // The BufferedOutputStream keeps the 10 bytes until it is flushed, so they reach Peer only
        // if flush is passed down to the wrapped stream.
        MemoryAndFileBufferOutputStream os = new MemoryAndFileBufferOutputStream(new BufferedOutputStream(peer), null,
                tmp.getRoot().getPath());
        os.write(data(10));
        os.flush();
        long end = System.currentTimeMillis() + 3000;
        while (peer.bytes().length < 10 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(10, peer.bytes().length);
        os.close();
    }
}
