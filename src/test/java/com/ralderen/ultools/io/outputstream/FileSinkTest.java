/*
 * Tests the FileSink variants, FileBackgroundBufferedOutputStream and the two RandomFileInput
 * readers against real temporary files. Each write method returns the file position where its
 * bytes start. The tests track offsets from a 5-byte head or from zero, and compare the final file
 * with the parts in write order. The sink tests call start() before writing and close() at the
 * end. The failure tests close the FileOutputStream under a sink and check that the error comes
 * back as an IOException on a later call.
 */
package com.ralderen.ultools.io.outputstream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File sinks returning positions, FileBackgroundBufferedOutputStream and the random reads. */
public class FileSinkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] data(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Each part gets its own seed, so parts written in the wrong order fail the
            // comparison.
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    /** A file already holding 5 bytes, so positions start at 5. */
    private File fileWithHead() throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), "head!".getBytes("US-ASCII"));
        return f;
    }

    private FileSink sink(int kind, File f) throws IOException {
        switch (kind) {
        case 0:
            // Opened in append mode so writes follow the head.
            return new FileSinkFOS(new FileOutputStream(f, true));
        case 1:
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            // Without the seek, the RandomAccessFile would start at 0 and overwrite the head.
            raf.seek(raf.length());
            return new FileSinkRAF(raf);
        case 2:
            // Kinds 2 to 5 are background sinks given 32, which the 40-byte big part exceeds.
            return new FileSinkBackground(new FileOutputStream(f, true), 32);
        case 3:
            return new FileSinkBackgroundSync(new FileOutputStream(f, true), 32);
        case 4:
            return new FileSinkBackgroundCache(new FileOutputStream(f, true), 32);
        default:
            return new FileSinkBackgroundSyncCache(new FileOutputStream(f, true), 32);
        }
    }

    private static long waitForLength(File f, long len) throws InterruptedException {
        // Polls for up to 3 s and returns the length reached, so a short file shows up as a failed
        // equality.
        long end = System.currentTimeMillis() + 3000;
        while (f.length() < len && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return f.length();
    }

    @Test(timeout = 20000)
    public void everySinkReturnsPositionsAndKeepsTheBytesInOrder() throws Exception {
        byte[] a = data(10, 1), b = data(7, 2), h = data(3, 3), c = data(6, 4), d = data(4, 5), big = data(40, 6);
        for (int kind = 0; kind < 6; kind++) {
            File f = fileWithHead();
            FileSink s = sink(kind, f);
            s.start();
            String k = "sink " + kind;
            // Positions add up: 5 + 10 = 15, then 15 + 7 = 22.
            assertEquals(k, 5, s.writePos(a, 0, 10));
            assertEquals(k, 15, s.writePosFlushed(b, 0, 7));
            // Writes the 3-byte h and then 6 bytes of c, returning the position of h; the next
            // write starts at 22 + 9 = 31.
            assertEquals(k, 22, s.writePosFlushed(h, c, 0, 6));
            assertEquals(k, 31, s.writePosFlushedDirect(d, 0, 4));
            // flushed to the disk on return
            assertTrue(k, f.length() >= 35);
            // These 40 bytes exceed the 32 given to the background kinds.
            assertEquals(k, 35, s.writePos(big, 0, 40));
            assertEquals(k, 75, s.getFilePos());
            s.flush();
            // Polled, because the background kinds may write after flush returns.
            assertEquals(k, 75, waitForLength(f, 75));
            if (s instanceof FileSinkCache) {
                final byte[] got = new byte[6];
                // Position 70 is 35 bytes into big, so the handler should receive big[35..40).
                assertTrue(k, ((FileSinkCache) s).cacheRead(70, 5, new FileSinkCache.CacheReadHandler() {
                    public void read(byte[] src, int start) {
                        System.arraycopy(src, start, got, 0, 5);
                    }
                }));
                assertArrayEquals(k, Arrays.copyOfRange(big, 35, 40), Arrays.copyOf(got, 5));
                // Position 40 is more than 32 bytes back from the end at 75, and a miss is
                // expected; the null handler must then not be called.
                assertFalse(k, ((FileSinkCache) s).cacheRead(40, 5, null));
            }
            s.close();
            ByteArrayOutputStream exp = new ByteArrayOutputStream();
            exp.write("head!".getBytes("US-ASCII"));
            for (byte[] part : new byte[][] { a, b, h, c, d, big }) {
                exp.write(part);
            }
            // h is expected directly before c, as one record.
            assertArrayEquals(k, exp.toByteArray(), Files.readAllBytes(f.toPath()));
            try {
                s.writePosFlushed(a, 0, 1);
                fail(k + ": write after close");
            } catch (IOException expected) {
            }
        }
    }

    @Test(timeout = 5000)
    public void syncCacheTakesAWriteOfExactlyItsSize() throws Exception {
        File f = tmp.newFile();
        FileSinkBackgroundSyncCache s = new FileSinkBackgroundSyncCache(new FileOutputStream(f), 16);
        s.start();
        byte[] d = data(16, 7);
        // A write of exactly the capacity must be taken, not refused or left waiting; the second
        // write starts at 16.
        assertEquals(0, s.writePosFlushed(d, 0, 16));
        assertEquals(16, s.writePosFlushed(d, 0, 16));
        s.close();
        // Two writes of 16 make 32.
        assertEquals(32, f.length());
    }

    @Test(timeout = 5000)
    public void syncCacheWaitsForRoomForTheWholeHeaderRecord() throws Exception {
        File f = tmp.newFile();
        FileSinkBackgroundSyncCache s = new FileSinkBackgroundSyncCache(new FileOutputStream(f), 20);
        s.start();
        byte[] a = data(10, 1), h = data(5, 2), c = data(10, 3);
        // The 10 pending bytes leave room for 10 of 20, too little for the 15-byte header record,
        // which must wait until the first write drains.
        s.writePos(a, 0, 10);
        s.writePosFlushed(h, c, 0, 10);
        s.close();
        ByteArrayOutputStream exp = new ByteArrayOutputStream();
        exp.write(a);
        exp.write(h);
        exp.write(c);
        // a, then h, then c: the header record stays whole after a.
        assertArrayEquals(exp.toByteArray(), Files.readAllBytes(f.toPath()));
    }

    @Test(timeout = 10000)
    public void backgroundSyncWritePosReachesTheFileBeforeClose() throws Exception {
        File f = tmp.newFile();
        FileSinkBackgroundSync s = new FileSinkBackgroundSync(new FileOutputStream(f), 64);
        s.start();
        s.writePos(data(10, 1), 0, 10);
        // writePos without a flush still reaches the file, written by the background thread.
        assertEquals(10, waitForLength(f, 10));
        s.writePos(data(5, 1), 0, 5);
        s.flush();
        assertEquals(15, waitForLength(f, 15));
        s.close();
    }

    @Test(timeout = 10000)
    public void fileBackgroundBufferedOutputStreamPositions() throws Exception {
        File f = fileWithHead();
        FileBackgroundBufferedOutputStream os = new FileBackgroundBufferedOutputStream(new FileOutputStream(f, true), 16);
        byte[] a = data(10, 1), b = data(10, 2), c = data(3, 3), big = data(20, 4);
        // The 10 bytes sit in the 16-byte buffer at position 5.
        assertEquals(5, os.writePosNotFlushed(a, 0, 10));
        // does not fit beside a: waits for the flush that writePosFlushed requests
        assertEquals(15, os.writePosFlushed(b, 0, 10));
        assertEquals(25, os.writePosFlushedDirect(c, 0, 3));
        // Checked at once: the direct write and everything before it are in the file when it
        // returns.
        assertEquals(28, f.length());
        // These 20 bytes exceed the 16-byte buffer.
        assertEquals(28, os.writePosNotFlushed(big, 0, 20));
        // 28 + 20 = 48.
        assertEquals(48, os.getFilePos());
        os.close();
        ByteArrayOutputStream exp = new ByteArrayOutputStream();
        exp.write("head!".getBytes("US-ASCII"));
        for (byte[] part : new byte[][] { a, b, c, big }) {
            exp.write(part);
        }
        assertArrayEquals(exp.toByteArray(), Files.readAllBytes(f.toPath()));
        try {
            os.writePosFlushed(a, 0, 1);
            fail("write after close");
        } catch (IOException expected) {
        }
    }

    @Test(timeout = 10000)
    public void randomReadsReturnTheBytesAtThePosition() throws Exception {
        File f = tmp.newFile();
        byte[] d = data(64, 0);
        Files.write(f.toPath(), d);
        // RandomFileInputStream reads through an 8-byte buffer, so most reads cross or exceed it,
        // and the read at 2 steps backwards.
        RandomFileInput[] inputs = { new RandomFileInputStream(new FileInputStream(f), 8),
                new RandomFileInputRAF(new RandomAccessFile(f, "r")) };
        for (RandomFileInput in : inputs) {
            String k = in.getClass().getSimpleName();
            // forward reads across refills, a skip, a read larger than the buffer, a step back
            int[][] reads = { { 0, 6 }, { 6, 6 }, { 12, 6 }, { 20, 3 }, { 23, 12 }, { 2, 5 }, { 40, 24 } };
            for (int[] r : reads) {
                byte[] got = new byte[r[1] + 2];
                // Reads into offset 1 of an array with a spare byte on each side, so the offset
                // argument is exercised.
                assertTrue(k + " " + r[0], in.readFully(r[0], got, 1, r[1]));
                assertArrayEquals(k + " " + r[0], Arrays.copyOfRange(d, r[0], r[0] + r[1]), Arrays.copyOfRange(got, 1, r[1] + 1));
            }
            // 60 + 5 runs past the 64-byte end, so readFully must report false.
            assertFalse(k, in.readFully(60, new byte[5], 0, 5));
            in.close();
        }
    }

    /** A stream holding 5 pending bytes that can no longer be written. */
    private FileBackgroundBufferedOutputStream withUnwritablePendingBytes() throws Exception {
        FileOutputStream fos = new FileOutputStream(tmp.newFile());
        FileBackgroundBufferedOutputStream os = new FileBackgroundBufferedOutputStream(fos, 16);
        os.writePosNotFlushed(data(5, 1), 0, 5);
        // The stream still holds the 5 bytes, and any later attempt to write them fails.
        fos.close();
        return os;
    }

    @Test(timeout = 10000)
    public void fileBackgroundDirectOrBigWriteAfterAFailedFlushThrowsIOException() throws Exception {
        try {
            // The direct write must first write the pending bytes, so that failure is expected to
            // reach the caller.
            withUnwritablePendingBytes().writePosFlushedDirect(data(3, 2), 0, 3);
            fail("the pending bytes could not be written");
        } catch (IOException expected) {
        }
        try {
            // These 20 bytes exceed the 16-byte buffer, so the pending bytes must go first and
            // fail the same way.
            withUnwritablePendingBytes().writePosNotFlushed(data(20, 2), 0, 20);
            fail("the pending bytes could not be written");
        } catch (IOException expected) {
        }
    }

    /** Writes 10 bytes, then caches 5 more: only the 10 written ones reach the file. */
    private static void assertCacheWriteKeepsThePendingBytes(FileSinkCache s, File f) throws Exception {
        s.start();
        byte[] a = data(10, 1);
        s.writePos(a, 0, 10);
        s.cacheWrite(data(5, 2), 0, 5);
        // Close follows at once, so the 10 bytes may still be pending when cacheWrite runs; the
        // file check shows cacheWrite did not drop them.
        s.close();
        assertArrayEquals(a, Files.readAllBytes(f.toPath()));
    }

    @Test(timeout = 10000)
    public void cacheWriteKeepsThePendingBytes() throws Exception {
        File f = tmp.newFile();
        assertCacheWriteKeepsThePendingBytes(new FileSinkBackgroundCache(new FileOutputStream(f), 32), f);
        File g = tmp.newFile();
        assertCacheWriteKeepsThePendingBytes(new FileSinkBackgroundSyncCache(new FileOutputStream(g), 32), g);
    }

    /** Once 10 bytes are in the file, fos is closed: the sync fails and the sink must close. */
    private static void assertFailedSyncClosesTheSink(FileSink s, FileOutputStream fos, File f) throws Exception {
        s.start();
        s.writePosFlushed(data(10, 1), 0, 10);
        assertEquals(10, waitForLength(f, 10));
        // Gives the background thread time to finish with the first write before fos closes.
        Thread.sleep(100);
        fos.close();
        // Not expected to throw itself; the failure is reported by the next write.
        s.forceFlushPos(10);
        try {
            s.writePos(data(5, 2), 0, 5);
            fail("the sync failed");
        } catch (IOException expected) {
        }
    }

    @Test(timeout = 10000)
    public void failedSyncClosesTheSink() throws Exception {
        File f = tmp.newFile();
        FileOutputStream fos = new FileOutputStream(f);
        assertFailedSyncClosesTheSink(new FileSinkBackgroundSync(fos, 32), fos, f);
        File g = tmp.newFile();
        FileOutputStream gos = new FileOutputStream(g);
        assertFailedSyncClosesTheSink(new FileSinkBackgroundSyncCache(gos, 32), gos, g);
    }

    @Test(timeout = 10000)
    public void backgroundSyncFlushedDirectFailsWhenTheFileFails() throws Exception {
        FileOutputStream fos = new FileOutputStream(tmp.newFile());
        FileSinkBackgroundSync s = new FileSinkBackgroundSync(fos, 64);
        s.start();
        fos.close(); // neither write nor sync can succeed
        try {
            // Expected to throw rather than return a position for bytes that never reached the
            // file.
            s.writePosFlushedDirect(data(10, 1), 0, 10);
            fail("nothing was synced");
        } catch (IOException expected) {
        }
    }

    @Test(timeout = 10000)
    public void syncCacheForceFlushAfterAnEmptyFlushRequestReturns() throws Exception {
        File f = tmp.newFile();
        FileSinkBackgroundSyncCache s = new FileSinkBackgroundSyncCache(new FileOutputStream(f), 32);
        s.start();
        s.writePosFlushed(data(10, 1), 0, 10);
        assertEquals(10, waitForLength(f, 10));
        Thread.sleep(100);
        s.flush(); // nothing is left to write
        // Follows a flush with nothing pending and must return rather than wait; the test timeout
        // catches a hang.
        s.forceFlushPos(10);
        s.close();
    }
}
