package com.ralderen.ultools.io.outputstream;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Buffered random-access reader. fPos is the file offset of buffer[pos]; forward moves skip
 * through the buffer, backward moves reposition the channel.
 */
public class RandomFileInputStream implements RandomFileInput {

    private final FileInputStream in;

    private final FileChannel channel;

    private final byte[] buffer;

    private int count;

    private int pos;

    /**
     * Invariant: fPos equals the channel position minus the unread buffered bytes (count - pos).
     */
    private long fPos = 0;

    /**
     * Create a new fast(?) buffered input stream for random access.
     * 
     * @param in
     *            The input stream
     * @param size
     *            The buffer size
     */
    public RandomFileInputStream(FileInputStream in, int size) {
        this.in = in;
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        buffer = new byte[size];
        this.channel = in.getChannel();
    }
    public synchronized boolean readFully(long bPos, byte b[], int off, int len)
            throws IOException {

        if( bPos + len > this.channel.size() )
        { // readFully would interpret as EOF but maybe because the other side does not flush translation
            this.channel.force(false); // force rewrite : flush the disk write
            if( bPos + len > this.channel.size() )
            {
                return false; // Fails after second test 
            }
        }

        // Forward moves go through skip, so bytes already buffered are consumed rather than
        // reread.
        if (bPos > fPos) {
            this.skip(bPos - fPos);
        } else if (bPos < fPos) {
            // The buffer only holds bytes after fPos, so a backward move discards it.
            this.channel.position(bPos);
            pos = 0;
            count = 0;
            fPos = bPos; // bPos and channel.position should be SYNCRONUS
        }

        int avail = count - pos;
        if (avail <= 0) {
            // Reads at least as large as the buffer bypass it. A single short read returns false,
            // though fPos still advances by n.
            if (len >= buffer.length) {
                int n = in.read(b, off, len);
                if (n != -1)
                    fPos += n;
                return (n == len);
            }
            fill();
            avail = count - pos;
            // Only one fill is tried; a short read from the stream gives false with no retry.
            if (avail < len)
                return false;
        } else if (avail < len) {
            // Drains the buffer first. Example: buffer 8192, 100 bytes available, len 300 → copy
            // 100, then fill and need 200 more.
            System.arraycopy(buffer, pos, b, off, avail);
            fPos += avail;
            len -= avail;
            off += avail;
            if (len >= buffer.length) {
                pos = count = 0;
                int n = in.read(b, off, len);
                if (n != -1)
                    fPos += n;
                return (n == len);
            }
            fill();
            avail = count - pos;
            if (avail < len)
                return false;
        }
        System.arraycopy(buffer, pos, b, off, len);
        fPos += len;
        pos += len;
        return true;
    }

    private final void fill() throws IOException {
        pos = 0;
        count = 0;
        int n = in.read(buffer, 0, buffer.length);
        if (n != -1) {
            count = n;
        }
    }

    /**
     * Skips buffered bytes first and asks the stream only for the remainder. fPos advances by what
     * was actually skipped.
     */
    public final long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }
        long avail = count - pos;

        if (avail <= 0) {
            // We don't have enough data in the buffer. We will try to skip the
            // data from the underlying stream.
            avail = in.skip(n);

        } else if (avail < n) {
            // The buffer has less data then requested. Skip all of it, and try
            // to skip the rest from the underlying stream.
            pos = count;
            long rn = in.skip(n - avail);
            if (rn != -1) {
                avail += rn;
            }
        } else {
            // The buffer has the requested number of bytes, so skip them from
            // the buffer.
            avail = n;
            pos += n;
        }

        fPos += avail;

        return avail;
    }

    public final void close() {
        try {
            in.close();
        } catch (IOException e) {
            // Ignored for close
        }
    }
}
