/*
 * Buffers writes in memory and sends them to the wrapped stream from a background thread started
 * by the constructor. Writers fill in_buffer under in_lock. flush() raises mustFlush and wakes the
 * thread, which copies in_buffer into out_buffer, empties in_buffer, wakes writers waiting for
 * room and then writes out_buffer to the wrapped stream under the flushing lock. When in_buffer is
 * full, a writer waits up to timeout milliseconds for that drain before closing the stream and
 * failing. An I/O error sets out to null, which ends the thread.
 */
package com.ralderen.ultools;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BackgroundBufferedOutputStream extends FilterOutputStream implements Runnable

{
    private final Object in_lock = new Object();
    private final Object flush_lock = new Object();
    /**
     * Remembers a flush request made while the thread was busy, so the next loop iteration skips
     * the wait instead of losing the notify.
     */
    private boolean mustFlush = false;
    private final Object flushing = new Object();
    private Thread flushingThread = null;
    /**
     * Capacity of each buffer; a write of up to size bytes is buffered, and anything longer
     * bypasses the buffers.
     */
    private int size;
    private byte in_buffer[];
    /**
     * Volatile so that waitForBuffersToBeEmpty and the unlocked checks in flushAll see counts
     * updated by other threads.
     */
    private volatile int in_count;
    private byte out_buffer[];
    private volatile int out_count;
    /**
     * Milliseconds, used both when a writer waits for room and when close waits for the buffers to
     * empty.
     */
    private int timeout;

    public BackgroundBufferedOutputStream(OutputStream _os, int _size, int _timeout)
    {
        super(_os);
        if (_size <= 0)
        {
            throw new IllegalArgumentException("Buffer size should be > 0");
        }
        if (_timeout < 0)
        {
            throw new IllegalArgumentException("Timeout should be >= 0");
        }
        size = _size;
        timeout = _timeout;
        in_buffer = new byte[size];
        out_buffer = new byte[size];

        flushingThread = new Thread(this);
        flushingThread.start();
    }

    public void run()
    {
        // The loop ends only once softClose has set out to null; the final flush in close wakes a
        // waiting thread so it can see that.
        while (out != null)
        {
            try
            {
                // Wait for a flush
                synchronized (flush_lock)
                {
                    if (!mustFlush)
                        flush_lock.wait();
                    else
                        mustFlush = false;
                }
                // Holding flushing keeps large writes and writeDirect from interleaving with a
                // buffer being sent.
                synchronized (flushing)
                {
                    flushAll();
                }
            } catch (InterruptedException ie)
            {
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private boolean isRemainingSpace(int len)
    {
        // Example: with size 8 and in_count 5 there is room for len 3 (8 <= 8) but not for len 4.
        return (in_count + len <= size);
    }

    private void flushAll()
    {
        // flush in_buffer to out_buffer
        if (in_count > 0)
        {
            synchronized (in_lock)
            {
                // Copying under in_lock stops a writer from appending while in_count is reset;
                // notify wakes a writer waiting in flushIncomingBuffer.
                System.arraycopy(in_buffer, 0, out_buffer, 0, in_count);
                out_count = in_count;
                in_count = 0;
                in_lock.notify();
            }
        }

        // if out_buffer contains something to send, send to output stream
        if (out_count > 0)
        {
            try
            {
                if (out != null)
                {
                    out.write(out_buffer, 0, out_count);
                    out.flush();
                    // out_count is cleared only after a successful write, so
                    // waitForBuffersToBeEmpty keeps waiting while data is unsent.
                    out_count = 0;
                }
            } catch (IOException e)
            {
                onError("IOException occured: " + e.getMessage());
                // After an error the wrapped stream is closed and both counts are reset, so unsent
                // bytes are discarded.
                softClose();
            }
        }
    }

    private void softClose()
    {
        try
        {
            if (out != null)
                out.close();
        } catch (IOException ce)
        {
        } finally
        {
            synchronized (flushing)
            {
                out = null;
            }
            synchronized (in_lock)
            {
                in_count = 0;
            }
            out_count = 0;
        }
    }

    @Override
    public synchronized void close() throws IOException
    {
        // Requests a flush, waits up to timeout for both buffers to drain and closes the wrapped
        // stream; the second flush only wakes the background thread so it leaves its loop.
        flush();
        waitForBuffersToBeEmpty();
        softClose();
        flush();
        in_buffer = null;
        out_buffer = null;
    }

    private void waitForBuffersToBeEmpty()
    {
        try
        {
            long start_time = System.currentTimeMillis();
            // Polls every 100 ms: with timeout 5000 it gives up after about 5 s, and with timeout
            // 0 after the first pause.
            while (out_count > 0 || in_count > 0)
            {
                Thread.sleep(100);
                if (System.currentTimeMillis() - start_time > timeout)
                {
                    onError("Peer is not reading data!");
                    break;
                }
            }
        } catch (InterruptedException e)
        {
        }
    }

    @Override
    public synchronized void flush() throws IOException
    {
        synchronized (flush_lock)
        {
            mustFlush = true;
            flush_lock.notify();
        }
    }

    private void ensureOpen() throws IOException
    {
        if (out == null)
            throw new IOException("Stream closed");
    }

    @Override
    public synchronized void write(int b) throws IOException
    {
        ensureOpen();
        checkRemainingSpace(1);
        synchronized (in_lock)
        {
            in_buffer[in_count++] = (byte) b;
        }
    }

    @Override
    public synchronized void write(byte b[], int off, int len) throws IOException
    {
        ensureOpen();
        // A block larger than the buffer cannot be queued, so pending bytes are sent first under
        // flushing to keep byte order, and then the block is written directly.
        if (len > size)
        {
            synchronized (flushing)
            {
                flushAll();
                ensureOpen();
                out.write(b, off, len);
                out.flush();
            }
            return;
        }
        checkRemainingSpace(len);
        synchronized (in_lock)
        {
            System.arraycopy(b, off, in_buffer, in_count, len);
            in_count += len;
        }
    }

    /**
     * Skips the buffers and does not lock this, so bytes still queued in in_buffer or out_buffer
     * can reach the stream after these.
     */
    public void writeDirect(byte b[], int off, int len) throws IOException
    {
        synchronized (flushing)
        {
            ensureOpen();
            out.write(b, off, len);
            out.flush();
        }
    }

    private void checkRemainingSpace(int len) throws IOException
    {
        // When the buffer is full it asks for a flush and waits for the thread to empty in_buffer;
        // if there is still no room, the stream is closed and the write fails.
        if (!isRemainingSpace(len))
        {
            flushIncomingBuffer();
            if (!isRemainingSpace(len))
            {
                try
                {
                    close();
                } catch (IOException ignore)
                {
                }
                onError("Write time out - Peer is not reading data!");
                throw new IOException("Write time out - Peer is not reading data!");
            }
        }
    }

    private void flushIncomingBuffer() throws IOException
    {
        flush();
        synchronized (in_lock)
        {
            if (in_count > 0)
            {
                try
                {
                    // wait releases in_lock so the thread can drain the buffer; with timeout 0 it
                    // waits until notified, with no limit.
                    in_lock.wait(timeout);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Can be overridden to send error text elsewhere; by default it goes to standard error.
     */
    public void onError(String errorText)
    {
        System.err.println(errorText);
    }
}
