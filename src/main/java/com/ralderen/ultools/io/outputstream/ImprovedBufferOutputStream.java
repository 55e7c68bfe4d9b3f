/*
 * Decouples callers from the wrapped stream. Each write submits a task to an executor, and the
 * task merges the bytes, under lock, into a single pending array. A dedicated writer thread takes
 * that array, writes and flushes it, then notifies a producer waiting on lock2. A task that finds
 * no room waits out the timeout and retries once; if there is still no room, it closes the stream
 * and fails. Errors from either side land in error and are rethrown by later writes. close drains
 * the executor and the pending array, then has the writer close the wrapped stream.
 */
package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.concurrent.ConcurrentToolkit;
import com.ralderen.ultools.prefs.PreferencesHelper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.prefs.Preferences;

/**
 * Un buffer output stream implemente en utilisant deux buffers. Cette
 * implementation ecrit les donnees en utilisant un writer thread.
 * 
 */
public class ImprovedBufferOutputStream extends FilterOutputStream implements Runnable {
    private final ExecutorService writeExecutor;

    private final int buffSize;

    private final Thread writer;

    /**
     * Guards current, currentSize and useFirst between the executor tasks and the writer thread.
     */
    private final Object lock = new Object();

    /**
     * Producers that found no room wait here, and the writer notifies one of them on each pass.
     */
    private final Object lock2 = new Object();

    /**
     * Holds the pending bytes not yet taken by the writer, or null when nothing is pending. It is
     * either a producer's own array or one of the two swap buffers.
     */
    private byte[] current;

    private int currentSize;

    private boolean useFirst = true;

    private final byte first[];

    private final byte second[];

    private long timeout;

    /**
     * Once set it stays set, so every later write call throws.
     */
    private volatile Exception error;

    private volatile boolean closing = false;

    public ImprovedBufferOutputStream(OutputStream out, Preferences prefs) {
        super(out);
        // The defaults are 1024*1024 bytes per swap buffer and a timeout of 1000. close and
        // writeImpl use the timeout as milliseconds.
        buffSize = PreferencesHelper.getSize(prefs, "maxSize", 1024 * 1024);
        timeout = PreferencesHelper.getTimer(prefs, "timeout", 1000);
        writeExecutor = ConcurrentToolkit.createExecutor(prefs, "caller");
        first = new byte[buffSize];
        second = new byte[buffSize];
        writer = new Thread(this);
        writer.start();
    }

    @Override
    public void write(final byte[] bs) throws IOException {
        // Cloning lets the caller reuse bs as soon as this returns, even though the task runs
        // later.
        final byte[] copy = bs.clone();
        try {
            writeExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        writeImpl(copy);
                    }
                    catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    catch (Exception e) {
                        propagateError(e);
                        onError(e);
                    }
                }
            });
        }
        catch (Exception e) {
            handleException(e);
        }
        // The task runs asynchronously, so this reports an error recorded by an earlier write or
        // by the writer thread, not necessarily by this one.
        checkError();
    }
    
    private void checkError() throws IOException {
        if (error != null) {
            IOException exception;
            if (error instanceof IOException) {
                exception = (IOException) error;
            }
            else {
                exception = new IOException("Stream Exception");
                exception.initCause(error);
            }
            throw exception;
        }
    }
    
    private void propagateError(Exception e) {
        error = e;
    }
    
    public void write(final Callable<byte[]> cb) throws IOException {
        try {
            writeExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        // Call before taking the lock, important !
                        byte[] bs = cb.call();
                        writeImpl(bs);
                    }
                    catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    catch (Exception e) {
                        propagateError(e);
                        onError(e);
                    }
                }
            });
        }
        catch (Exception e) {
            handleException(e);
        }
        checkError();
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b });
    }

    /**
     * Once close has shut the executor down, submissions are rejected and reported as a closed
     * stream. Any other failure is wrapped.
     */
    private void handleException(Exception e) throws IOException {
        if (e instanceof RejectedExecutionException && writeExecutor.isShutdown()) {
            throw new IOException("Stream closed");
        }
        else {
            IOException exception = new IOException("Stream Exception");
            exception.initCause(e);
            throw exception;
        }
    }

    @Override
    public void flush() throws IOException {
        // Nothing ! The writer thread takes care of that !
    }

    @Override
    public void close() throws IOException {
        // Wait thread pending write.
        writeExecutor.shutdown();
        try {
            writeExecutor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // After the executor has finished, this polls every 100 ms, for up to timeout, until the
        // writer has taken the pending array.
        long end = System.currentTimeMillis() + timeout;
        try {
            while (System.currentTimeMillis() < end) {
                synchronized (lock) {
                    if (current == null) {
                        break;
                    }
                }
                Thread.sleep(100);
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The writer is told to stop only at this point. The unpark wakes it from park so it can
        // see closing and close the wrapped stream.
        closing = true;
        LockSupport.unpark(writer);
        try {
            writer.join(timeout);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Places bs into the pending data in one of three ways. Only the first way, where bs becomes
     * the new pending array, wakes the writer.
     */
    protected void writeImpl(byte[] bs) throws IOException, InterruptedException {
        boolean continued = false;
        while (true) {
            synchronized (lock) {
                if (current == null) {
                    // No data available pick this one
                    current = bs;
                    // bs is held by reference: write(byte[]) passes a copy, and a Callable must
                    // not change the array it returns until the writer has taken it.
                    currentSize = bs.length;
                    break;
                }
                int target = currentSize + bs.length;
                // A producer's array is exactly full, so for a non-empty bs this succeeds only
                // when current is a swap buffer. For example, first holding 100 bytes takes 50
                // more at offset 100, for a size of 150.
                if (current.length >= target) {
                    // In use by the writer, must copy to the current buffer
                    System.arraycopy(bs, 0, current, currentSize, bs.length);
                    currentSize = target;
                    // No need to unpark in this case.
                    return;
                }
                // The test is strictly less than: with buffSize 1024, 300 pending bytes plus 500
                // new ones give 800 and are merged, but a total of exactly 1024 goes to the wait
                // below.
                if (target < first.length) {
                    // Merge pending and new data into one of the two swap buffers
                    byte[] ret = useFirst ? first : second;
                    useFirst = !useFirst;
                    System.arraycopy(current, 0, ret, 0, currentSize);
                    System.arraycopy(bs, 0, ret, currentSize, bs.length);
                    current = ret;
                    currentSize = target;
                    return;
                }
            }
            // On the second pass there is still no room, so the wrapped stream is closed and the
            // task fails. out is read once because the writer sets it to null when it ends.
            if (continued) {
                // Not able to write data in timeout
                OutputStream o = out;
                if (o != null) {
                    o.close();
                }
                throw new IOException("Peer is not reading data!");
            }
            long end = System.currentTimeMillis() + timeout;
            try {
                // A notify from the writer ends only the current wait. The loop keeps waiting
                // until the whole timeout has passed, unless an interrupt ends it.
                for (;;) {
                    long remaining = end - System.currentTimeMillis();
                    if (remaining > 0) {
                        synchronized (lock2) {
                            lock2.wait(remaining);
                        }
                    }
                    else {
                        break;
                    }
                }
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            continued = true;
        }
        // This is reached only from the break above. An unpark that comes before the writer parks
        // is not lost, because LockSupport keeps one permit.
        LockSupport.unpark(writer);
    }

    /**
     * Each pass empties the pending slot under lock so that producers see room. The write happens
     * outside the lock, so new data can be merged in the meantime.
     */
    public void run() {
        try {
            for (;;) {
                byte[] toWrite;
                int size;
                synchronized (lock) {
                    toWrite = current;
                    // Make sure a thread that has been waiting for room in the
                    // buffer will not be awaken again.
                    current = null;
                    size = currentSize;
                }
                // Awake a writer if any.
                synchronized (lock2) {
                    lock2.notify();
                }
                if (toWrite == null) {
                    // closing is checked only when nothing is pending, so data taken after close's
                    // drain is still written before the stream closes.
                    if (closing) {
                        out.close();
                        return;
                    }
                    LockSupport.park();
                }
                else {
                    out.write(toWrite, 0, size);
                    out.flush();
                }
            }
        }
        catch (IOException e) {
            // A write failure is recorded for callers and reported. The thread then closes the
            // wrapped stream, ignoring a second failure, and ends.
            propagateError(e);
            onError(e);
            try {
                out.close();
            }
            catch (IOException e1) {
            }
        }
        finally {
            // Clearing out marks the writer as finished for the timeout path in writeImpl.
            out = null;
        }
    }

    @Override
    public String toString() {
        return ImprovedBufferOutputStream.class.getSimpleName() + ", size=" + buffSize;
    }

    protected void onError(Exception e) {
        System.err.println(e.getMessage());
    }
}
