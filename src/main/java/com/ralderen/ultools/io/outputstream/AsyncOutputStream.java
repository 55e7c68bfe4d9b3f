/*
 * Abstract filter stream that queues written bytes in a SizedBuffer and lets a separate thread
 * copy them to the wrapped stream; a subclass starts that thread with startFlushingThread once the
 * buffer field is set. Writers add bytes under in_lock, and when space runs short they request a
 * flush and wait on in_lock until the thread's readBytes frees room or the timeout ends. The
 * thread sleeps on flush_lock until privateFlush sets mustFlush, then drains the buffer block by
 * block, writing each block under out_lock. A write failure on the wrapped stream, a write timeout
 * or close shuts both the wrapped stream and the buffer, after which isOpen is false and the
 * thread loop ends.
 */
package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;
import com.ralderen.ultools.prefs.PreferencesHelper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.prefs.Preferences;

public abstract class AsyncOutputStream extends FilterOutputStream implements Runnable {
    /**
     * Milliseconds a writer waits for buffer space and close waits for the buffer to drain; the
     * int constructor turns zero or a negative value into 1000.
     */
    private int         timeout               = 1000;
    /**
     * Fraction of the buffer's maximum size above which checkUsage logs a warning; zero or less
     * turns the check off.
     */
    private double      warnBufferUsage       = 0.8;
    /**
     * Set once the warning is logged, so it is written once per crossing; cleared when usage falls
     * back to the threshold or under.
     */
    private boolean     usageLogged           = false;

    public final static String      EXCEPTION_TIMEOUT         = "Timeout - Peer is not reading data";
    public final static String      EXCEPTION_OUTPUT_CLOSED   = "Output stream is closed";

    protected static final Log      logger                = LogFactory.getLog(AsyncOutputStream.class);

    /**
     * out_lock guards writing to and closing out, flush_lock guards mustFlush and wakes the
     * thread, and in_lock guards buffer reads and writes and is the monitor writers wait on for
     * free space.
     */
    private final Object            out_lock              = new Object();
    private final Object            flush_lock            = new Object();
    private final Object            in_lock               = new Object();

    /**
     * Set by privateFlush and cleared by the thread, so a request made while flushAll is running
     * is still served when that flushAll ends.
     */
    private boolean                 mustFlush             = false;
    private Thread flushingThread=null;
    /**
     * Null until a subclass constructor assigns it; isOpen and ensureOpen treat null as closed.
     */
    protected SizedBuffer           buffer                = null;

    protected AsyncOutputStream(OutputStream out, int timeout) {
        super(out);
        this.timeout = timeout <= 0 ? 1000 : timeout;
        this.warnBufferUsage=0.8;
    }

    protected AsyncOutputStream(OutputStream out, Preferences pref) {
        super(out);
        // Reads the "timeout" and "usageWarning" preference keys, with defaults of 1000 ms and
        // 0.8.
        this.timeout = PreferencesHelper.getTimer(pref, "timeout", 1000);
        this.warnBufferUsage=PreferencesHelper.getPercent0to100(pref, "usageWarning", 0.8);
    }

    @Override
    public String toString() {
        return "AsyncOS, " + (buffer == null ? BufferConstants.OutputStrings.NOT_SET : (buffer.toString()+" timeout="+this.timeout));
    }

    // Starts flushing thread. Must not be done by constructors to avoid start
    // before attributes have been set by subclass constructor.
    protected final void startFlushingThread() {
        flushingThread = new Thread(this);
        flushingThread.start();
    }

    @Override
    public synchronized void close() throws IOException {
        // The first request makes the thread drain the queue while waitForBuffersToBeEmpty polls;
        // privateClose runs even if that times out, and the second request wakes the thread so it
        // sees isOpen false and leaves its loop.
        privateFlush();
        try {
            waitForBuffersToBeEmpty();
        } finally {
            privateClose();
            privateFlush();
        }
    }

    // Asks for flush but does not perform it synchronously.
    @Override
    public void flush() throws IOException {
        ensureOpen();
        privateFlush();
    }

    @Override
    public void run() {
        // Exceptions from the wait or from flushAll are printed and the loop goes on until out or
        // buffer is gone or the buffer reports closed.
        while ( isOpen() ) {
            try {
                synchronized ( flush_lock ) {
                    // A request that arrived while the last flushAll was running leaves mustFlush
                    // true, so the wait is skipped and that request is served at once.
                    if ( !mustFlush)
                        flush_lock.wait();
                    else
                        mustFlush = false;
                }
                flushAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called under in_lock by writers and by flushAll. Example: with 0.8 and a maximum size of
     * 1000 the threshold is 800; 801 used bytes logs one warning, and a later call at 800 or less
     * logs the trace and rearms the warning.
     */
    public void checkUsage() {
        if (warnBufferUsage > 0.0) {
            int used = buffer.getUsedSize();
            int threshold = (int) (warnBufferUsage * buffer.getMaxSize());
            if (used > threshold) {
                if (!usageLogged) {
                    logger.warn("Buffer usage over ", PreferencesHelper.getDisplayPercent(warnBufferUsage), " (", used,
                            "B of ", buffer, ")");
                    usageLogged = true;
                }
            } else if (usageLogged) {
                logger.trace("Buffer now under ", PreferencesHelper.getDisplayPercent(warnBufferUsage), " for ", buffer);
                usageLogged = false;
            }
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte b) throws IOException {
        // Wraps the single byte in an array so it takes the same buffer path as block writes.
        byte bytes[] = {
                b
        };
        synchronized (this.in_lock) {
            ensureOpen();
            checkRemainingSpace(bytes.length);
            this.buffer.writeBytes(bytes, 0, bytes.length);
            checkUsage();
        }
    }

    @Override
    public void write(int b) throws IOException {
        write((byte) b);
    }

    @Override
    public void write(byte[] data, int off, int length) throws IOException {
        // data larger than the whole buffer is written straight to the output
        // once the pending bytes have been sent
        if (length > buffer.getMaxSize()) {
            synchronized ( this.in_lock ) {
                logger.warn("Attempting to write ", PreferencesHelper.getDisplaySize(length), " to buffer ", buffer);
                // Runs in the caller's thread so queued bytes reach out before this oversized
                // block; holding in_lock keeps other writers from adding bytes in between.
                this.flushAll();
                // flushAll closes the stream when a write fails, so openness is checked again
                // before writing straight to out.
                this.ensureOpen();
                synchronized ( this.out_lock ) {
                    // Under out_lock so this block cannot interleave with a block the flushing
                    // thread is writing.
                    this.out.write(data, off, length);
                }
            }
        }
        // otherwise we write inside the buffer
        else {
            synchronized ( this.in_lock ) {
                ensureOpen();
                try {
                    // Any IOException here closes the stream and is then passed on to the caller;
                    // later writes then fail in ensureOpen because out is null.
                    checkRemainingSpace(length);
                    this.buffer.writeBytes(data, off, length);
                    checkUsage();
                } catch (IOException e) {
                    // Close Output System in case of error if the timeout expired
                    this.privateClose();
                    throw e;
                }
            }
        }
    }

    // XXX use this one carefully, it bypasses the buffer and the whole
    // concurrency mechanism
    public void writeDirect(byte[] b, int off, int len) throws IOException {
        // Once out is null the bytes are dropped without an exception.
        synchronized ( this.out_lock) {
            if ( this.out != null ) {
                this.out.write(b, off, len);
                this.out.flush();
            }
        }
    }

    public boolean isOpen() {
        return out != null && buffer != null && buffer.isOpen();
    }

    public void onError(String errorText) {
        System.err.println(errorText);
    }

    protected void ensureOpen() throws IOException {
        // out is checked first, so a stream closed by privateClose reports
        // EXCEPTION_OUTPUT_CLOSED.
        if ( out == null ) {
            throw new IOException(AsyncOutputStream.EXCEPTION_OUTPUT_CLOSED);
        }

        if ( buffer == null ) {
            throw new IOException("Buffer is closed");
        }

        buffer.ensureOpen();
    }

    private void flushAll() {
        if ( !isOpen() ) {
            return;
        }
        try {
            while ( buffer.hasMoreData() ) {
                ReadableBuffer data = null;
                // Reading and notifying happen under in_lock, while the block is written under
                // out_lock only, so writers can refill the buffer while the wrapped stream is
                // busy.
                synchronized ( this.in_lock ) {
                    data = buffer.readBytes();
                    checkUsage();
                    // Wakes one writer waiting in checkRemainingSpace, since this read freed
                    // space.
                    in_lock.notify();
                }
                synchronized ( out_lock ) {
                    if ( data != null && out != null && data.getSize() > 0 ) {
                        this.out.write(data.getByteBuffer(), 0, data.getSize());
                        this.out.flush();
                    }
                }
            }
        } catch ( IOException e ) {
            // The stream and buffer are closed and the exception goes no further; writers learn of
            // it through ensureOpen.
            privateClose();
        }
    }

    /**
     * Must be called holding in_lock, because it waits on that monitor; the wait releases the lock
     * so the thread can read. Example: timeout 1000 and 300 bytes needed with 100 free: a flush is
     * requested, the deadline is now plus 1000, and each wait lasts whatever remains; past the
     * deadline the stream is closed, onError is called and an IOException is thrown.
     */
    private void checkRemainingSpace(int length) throws IOException {
        if (length > buffer.getAvailableSize()) {
            privateFlush();
            long timeout_time = System.currentTimeMillis() + this.timeout;
            while (length > buffer.getAvailableSize()) {
                long remaining = timeout_time - System.currentTimeMillis();
                if (remaining <= 0) {
                    this.close();
                    onError(AsyncOutputStream.EXCEPTION_TIMEOUT);
                    throw new IOException(AsyncOutputStream.EXCEPTION_TIMEOUT);
                }
                else {
                    try {
                        in_lock.wait(remaining);
                    } catch ( InterruptedException e ) {
                        // An interrupt is printed and the loop checks space and the deadline
                        // again.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void privateClose() {
        // Errors from closing either part are ignored; out becomes null under out_lock, so a later
        // block write in flushAll sees null and skips.
        synchronized ( out_lock ) {
            if ( out != null ) {
                try {
                    out.close();
                } catch ( IOException ce ) {
                }
                out = null;
            }
        }
        try {
            this.buffer.close();
        } catch ( IOException ce ) {
        }
    }

    private void privateFlush() {
        synchronized ( flush_lock ) {
            // The flag is set before notifying so the request is kept even when the thread is not
            // waiting at that moment.
            mustFlush = true;
            flush_lock.notify();
        }
    }

    private void waitForBuffersToBeEmpty() throws IOException {
        try {
            long start_time = System.currentTimeMillis();
            // Polls every 100 ms; past the timeout it calls onError and throws, while an interrupt
            // ends the wait quietly.
            while ( buffer.hasMoreData() ) {
                Thread.sleep(100);
                if ( (System.currentTimeMillis() - start_time) > this.timeout )
                {
                    onError(AsyncOutputStream.EXCEPTION_TIMEOUT);
                    throw new IOException(AsyncOutputStream.EXCEPTION_TIMEOUT);
                }
            }
        } catch ( InterruptedException e ) {
        }
    }
}
