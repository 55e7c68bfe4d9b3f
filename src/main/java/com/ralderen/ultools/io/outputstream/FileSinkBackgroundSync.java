package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;
import com.ralderen.ultools.prefs.PreferencesHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.locks.LockSupport;

/**
 * Double-buffered appender. Writers fill inBuffer under the monitor of this object; the flushing
 * thread swaps the buffers and writes outBuffer while holding `out`. current counts every byte
 * accepted, pending counts bytes handed to the stream, and written counts bytes covered by the
 * last fsync.
 */
public class FileSinkBackgroundSync implements Runnable, FileSink {

    private static final Log logger               = LogFactory.getLog(FileSinkBackgroundSync.class);

    private final FileOutputStream     out;
    private volatile boolean           isClosed   = false;
    private long                       current;
    private long                       pending;
    private volatile long              written;
    private final int                  size;
    private final int                  sizeThreshold;
    private final int                  sizeMax;
    private byte[]                     inBuffer;
    private int                        inCount;
    private byte[]                     outBuffer;
    private volatile boolean           mustFlush  = false;
    private volatile boolean           mustSync   = false;    
    private final Thread               flushingThread;
    private final long                 cleanupDelay;          //in ms
    private final Runnable             cleanupTask;
    private ExceptionHandler           exceptionHandler;

    private class DefaultExceptionHandler implements ExceptionHandler {

        @Override
        public void onError(Exception e) {
            FileSinkBackgroundSync.this.onError(e.getMessage());
        }

        @Override
        public void onIOException(IOException e) {
            FileSinkBackgroundSync.this.onException(e);
        }
    }

    public FileSinkBackgroundSync(FileOutputStream os, int size) throws IOException {
        this(os, size, 0, null);
    }

    public FileSinkBackgroundSync(FileOutputStream os) throws IOException {
        this(os, 32768, 0, null);
    }

    /**
     * 
     * @param os output stream that we will write on the disk
     * @param size total size of the buffer
     * @param cleanupDelay
     *            delay in ms between runs of the cleanup task while idle,
     *            0 to wait until a flush is requested
     * @param cleanupTask task run by the flushing thread when it is idle, may be null
     * @throws IOException
     */
    public FileSinkBackgroundSync(FileOutputStream os, int size, long cleanupDelay, Runnable cleanupTask) throws IOException {
        out = os;
        this.size = size;
        // Writes longer than sizeMax skip the buffers. For example, size 32768 gives sizeMax 16384
        // and sizeThreshold 16384, while size 5 gives 2 and 3.
        this.sizeMax = size / 2;
        this.sizeThreshold = size - sizeMax;
        this.cleanupDelay = cleanupDelay;
        this.cleanupTask = cleanupTask;
        // All three positions start at the current file length, so returned positions are absolute
        // offsets in the file.
        written = current = os.getChannel().size();
        pending = written;
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size should be > 0");
        }
        inBuffer = new byte[size];
        outBuffer = new byte[size];
        flushingThread = new Thread(this);
        exceptionHandler = new DefaultExceptionHandler();
        
    }

    public void start(){
        flushingThread.start();
    }
    @Override
    public String toString() {
        return "FileSinkBackgroundSync, size=" + PreferencesHelper.getDisplaySize(size);
    }
    
    @Override
    public void run() {
        while (!isClosed) {
            try {
                // Park only when nothing is requested. Park can also return on a timeout or
                // spuriously, so the flags are checked again. When they are still clear, the
                // cleanup task runs and the loop parks again.
                if(!mustFlush && !mustSync) {
                    if(cleanupDelay == 0)
                        LockSupport.park();
                    else
                        LockSupport.parkNanos(cleanupDelay * 1000000);
                    if(!mustFlush && !mustSync) {
                        if(cleanupTask!=null)cleanupTask.run();
                        continue;
                    }
                }
                // Holding `out` puts this pass in one order with direct writes and close, so bytes
                // reach the stream in position order.
                synchronized (out) {
                    flushAll(0);
                }
            }
            catch (Exception e) {
                // Errors are reported and the loop goes on. Only isClosed ends the thread.
                if (exceptionHandler != null) {
                    exceptionHandler.onError(e);
                }
            }
        }
    }

    /**
     * Spins until fsync covers pos or the sink is closed. It yields while a sync request is
     * pending, otherwise raises one and wakes the flushing thread. It returns at once if pos is
     * already synced.
     */
    public void forceFlushPos(long pos) {
        while (written < pos) {
            if (isClosed) {
                return;
            }
            if (mustSync) {
                Thread.yield();
                continue;
            }
            mustSync = true;
            LockSupport.unpark(flushingThread);
        }
    }

    /**
     * written advances to pending only when sync succeeds. If sync throws, the sink closes
     * itself, and mustSync is cleared so callers of forceFlushPos stop waiting.
     */
    private void forceSync() {
        try {
            out.getFD().sync();
            written = pending;
        }
        catch (Exception e) {
            e.printStackTrace();
            softClose();
        }
        mustSync = false;
    }

    /**
     * Flush all the buffers 
     * @return the previous file position
     */
    private long flushAll(int len) {
        byte[] tmp = null;
        long old;
        int outCount = 0;
        synchronized (this) {
            // Cleared before the swap, so a flush request that arrives during the disk write
            // triggers another pass.
            mustFlush = false;
            if (inCount > 0) {
                tmp = inBuffer;
                inBuffer = outBuffer;
                outCount = inCount;
                inCount = 0;
                // A waiting writer has len <= sizeMax that does not fit, which means inCount >
                // size - sizeMax = sizeThreshold. Below the threshold nobody can be waiting.
                if (outCount >= sizeThreshold) {
                    notifyAll();
                }
            }
            old = current;
            if (len > 0) {
                current += len;
            }
        }
        if (outCount > 0) {
            // The drained buffer becomes the next outBuffer. Only the holder of `out` touches
            // outBuffer.
            outBuffer = tmp;
            try {
                if (!isClosed) {
                    out.write(tmp, 0, outCount);
                }
            }
            catch (IOException e) {
                if(exceptionHandler!=null)
                    exceptionHandler.onIOException(e);
                // After an IO failure the sink closes itself, and later writes fail in ensureOpen.
                softClose();
            }
            pending += outCount;
        }
        // Sync only when no newer flush is pending. Otherwise the next pass writes those bytes
        // first, and its fsync covers them too.
        if (mustSync && !mustFlush) {
            forceSync();
        }
        return old;
    }

    /**
     * isClosed is set even if close throws, which also stops the run loop.
     */
    private final void softClose() {
        try {
            if (!isClosed) {
                out.close();
            }
        }
        catch (IOException ce) {
            return;
        }
        finally {
            isClosed = true;
        }
    }

    /**
     * Call this method to close the stream 
     */
    public final void close() {
        // Takes `out` then this, the same order as the flushing thread and the direct writes.
        // notifyAll wakes writers waiting for space so they hit ensureOpen.
        synchronized (out) {
            synchronized (this) {
                flushAll(0);
                softClose();
                notifyAll();
            }
        }
        // Wakes the parked flushing thread so it sees isClosed and exits.
        notifyFlush();
        inBuffer = null;
        outBuffer = null;
    }

    /**
     * Perform a lazy flush (non blocking) 
     */
    public final void flush() {
        notifyFlush();
    }

    private final void notifyFlush() {
        if (!mustFlush) {
            mustFlush = true;
            LockSupport.unpark(flushingThread);
        }
    }

    private final void ensureOpen() throws IOException {
        if (isClosed) {
            throw new IOException("Stream closed");
        }
    }

    /**
     * A buffered write that waits until the written data is synced to the disk
     * @return the old position of the cursor in the file
     */
    public final long writePosFlushedDirect(byte b[], int off, int len) throws IOException {
        long old, end;
        // Buffered bytes are flushed and len bytes are reserved before the direct write, so file
        // order matches the returned positions. With size 32768, a 16385-byte write takes this
        // path and is synced before returning.
        if (len > sizeMax) {
            synchronized (out) {                
                old = flushAll(len);
                try {
                    out.write(b, off, len);
                }
                catch (IOException e) {
                    softClose();
                    throw e;
                }
                pending += len;
                forceSync();
                ensureOpen();
            }
            return old;
        }
        ensureOpen();
        synchronized (this) {
            ensureOpen();
            // Wait for room. The unpark lets the flushing thread drain the buffers, and notifyAll
            // in flushAll or close wakes this writer. It rechecks open state after each wake.
            while (len > size - inCount) {
                LockSupport.unpark(flushingThread);
                try {
                    wait();
                }
                catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                ensureOpen();
            }
            System.arraycopy(b, off, inBuffer, inCount, len);
            inCount += len;
            old = current;
            // end is the position just after this record, and forceFlushPos(end) blocks until
            // fsync reaches it.
            end = current += len;
        }
        notifyFlush();
        forceFlushPos(end);
        if (written < end) {
            throw new IOException("Stream closed");
        }
        return old;
    }

    /**
     * A non blocking buffered write with immediate flush request
     * @return the old position of the cursor in the file
     * @throws IOException
     */
    public final long writePosFlushed(byte[] header, byte b[], int off, int blen) throws IOException {
        long old;
        // The header and body are counted together and stored next to each other. The direct path
        // here does not sync.
        int len = header.length + blen;
        if (len > sizeMax) {
            synchronized (out) {
                old = flushAll(len);
                try {
                    out.write(header, 0, header.length);
                    out.write(b, off, blen);
                }
                catch (IOException e) {
                    softClose();
                    throw e;
                }
                pending += len;
            }
            return old;
        }
        ensureOpen();
        synchronized (this) {
            ensureOpen();
            while (len > size - inCount) {
                LockSupport.unpark(flushingThread);
                try {
                    wait();
                }
                catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                ensureOpen();
            }
            System.arraycopy(header, 0, inBuffer, inCount, header.length);
            System.arraycopy(b, off, inBuffer, inCount + header.length, blen);
            inCount += len;
            old = current;
            current += len;
        }
        notifyFlush();
        return old;
    }

    /**
     * A non blocking buffered write with immediate flush request
     * @return the old position of the cursor in the file
     * @throws IOException
     */
    public final long writePosFlushed(byte b[], int off, int len) throws IOException {
        if(len > sizeMax) {
            long old;
            synchronized (out) {
                old = flushAll(len);
                try {
                    out.write(b, off, len);
                }
                catch (IOException e) {
                    softClose();
                    throw e;
                }
                pending += len;
            }
            return old;
        }
        ensureOpen();
        long old;
        synchronized (this) {
            ensureOpen();
            while (len > size - inCount) {
                LockSupport.unpark(flushingThread);
                try {
                    wait();
                }
                catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                ensureOpen();
            }
            System.arraycopy(b, off, inBuffer, inCount, len);
            inCount += len;
            old = current;
            current += len;
        }
        notifyFlush();
        return old;
    }

    /**
     * A non blocking buffered write
     * @return the old position of the cursor in the file
     * @throws IOException
     */
    public final long writePos(byte[] b, int off, int len) throws IOException {
        if (len > sizeMax) {
            long old;
            synchronized (out) {                
                old = flushAll(len);
                try {
                    out.write(b, off, len);
                }
                catch (IOException e) {
                    softClose();
                    throw e;
                }
                pending += len;
            }
            return old;
        }
        ensureOpen();
        long old;
        synchronized (this) {
            ensureOpen();
            while (len > size - inCount) {
                LockSupport.unpark(flushingThread);
                try {
                    wait();
                }
                catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                ensureOpen();
            }
            System.arraycopy(b, off, inBuffer, inCount, len);
            inCount += len;
            old = current;
            current += len;
            // Marks the data for the next pass and wakes the flushing thread.
            notifyFlush();
        }
        return old;
    }

    /**
     * Includes bytes still buffered and not yet on disk.
     */
    public final long getFilePos() {
        synchronized (this) {
            return current;
        }
    }

    /**
     * Manage errors raised in the flushing thread
     */
    @Deprecated
    protected void onError(String errorText){
        logger.error(errorText);
    }

    @Deprecated
    protected void onException(Exception e) {
        logger.error(e, "Unexpected exception");
    }

    /**
     * Add an Exception Handler to fired an event for IOException/Exception
     */
    public void setExceptionHandler(ExceptionHandler exHandler) {
        this.exceptionHandler = exHandler;
    }

    /**
     * Char data is not accepted by this sink.
     */
    public long writePosFlushed(char[] buffer, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }
}
