/*
 * Buffers data appended to a file in one ring array, which also serves as a read cache of the last
 * size bytes of the file. Writers copy bytes into the ring at head and count them in bytesToflush.
 * The flushing thread wakes on mustFlush or mustSync, holds the out monitor while it writes the
 * counted bytes from lastFlushPos, and may then fsync. Writes larger than the ring go straight to
 * the file and are then copied into the ring as already flushed. A byte moves current when it is
 * accepted, pending after out.write and written after fsync; the flushing thread runs only after
 * start().
 */
package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileSinkBackgroundSyncCache implements Runnable, FileSinkCache {

    private static final Log logger                  = LogFactory.getLog(FileSinkBackgroundSyncCache.class);
    private final FileOutputStream     out;
    private volatile boolean           isClosed      = false;
    /**
     * Logical end of the file: the position the next accepted byte gets, counting bytes that are
     * still only in the ring.
     */
    private volatile long              current;
    private final int                  size;
    private byte[]                     cacheBuffer;

    /**
     * Counted copies move head and bytesToflush forward together, and a successful flush moves
     * lastFlushPos forward while lowering bytesToflush by the same count, so head tracks
     * (lastFlushPos + bytesToflush) mod size.
     */
    private volatile int               head;
    /**
     * Ring index of the first byte not yet passed to out.write. It can equal size, which flushAll
     * treats as an empty first part.
     */
    private volatile int               lastFlushPos;
    private AtomicInteger              bytesToflush  = new AtomicInteger(0);
    /**
     * File length passed to out.write so far; forceSync snapshots it as the length an fsync
     * covers.
     */
    private AtomicLong                 pending       = new AtomicLong(0);
    /**
     * File length covered by a completed fsync; forceFlushPos spins until it reaches the target.
     */
    private volatile long              written;
    /**
     * Writers take the write lock while changing head, current and ring contents, and cacheRead
     * takes the read lock to see them stable. The flushing thread does not use this lock and
     * relies on the out monitor instead.
     */
    private final ReentrantReadWriteLock       readWriteLock;
    private final Lock                 readLock;
    private final Lock                 writeLock;
    /**
     * mustFlush asks the flushing thread to write ring bytes; mustSync asks it to fsync once no
     * flush request is left.
     */
    private volatile boolean           mustFlush     = false;
    private volatile boolean           mustSync      = false;
    
    private final Thread               flushingThread;
    private final long                 cleanupDelay;          //in ms
    private final Runnable             cleanupTask;
    private ExceptionHandler           exceptionHandler;

    private class DefaultExceptionHandler implements ExceptionHandler {

        @Override
        public void onError(Exception e) {
            FileSinkBackgroundSyncCache.this.onError(e.getMessage());
        }

        @Override
        public void onIOException(IOException e) {
            FileSinkBackgroundSyncCache.this.onException(e);
        }
    }

    public FileSinkBackgroundSyncCache(FileOutputStream out, int size) throws IOException {
        this(out, size, 0, null);
    }

    public FileSinkBackgroundSyncCache(FileOutputStream out) throws IOException {
        this(out, 32768, 0, null);
    }

    public FileSinkBackgroundSyncCache(FileOutputStream out, int size, long cleanupDelay, Runnable cleanupTask) throws IOException {
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size should be > 0");
        }
        this.out = out;
        this.size = size;
        this.cleanupDelay = cleanupDelay;
        this.cleanupTask = cleanupTask;
        // The ring starts empty at index 0 whatever the file length, so ring positions are found
        // relative to current rather than from file offsets.
        current = out.getChannel().size();
         pending.set(current);
        written = current;
        cacheBuffer = new byte[size];
        readWriteLock = new ReentrantReadWriteLock(false);
        readLock = readWriteLock.readLock();
        writeLock = readWriteLock.writeLock();
        flushingThread = new Thread(this);
        exceptionHandler = new DefaultExceptionHandler();
    }

    /**
     * Read len bytes of the cache starting at the file position filePos and pass them to the handler
     * @return false if the data is no longer in the cache
     * @throws java.io.IOException
     */
    @Override
    public boolean cacheRead(long filePos, int len, CacheReadHandler handler) throws IOException{
        readLock.lock();
        try {
            // Only the last size bytes before current can still be in the ring; with size 1000 and
            // current 5200, any position below 4200 returns false.
            if (filePos < (current - size))
                return false;
            // Steps back from head by the distance to current. With size 1000, head 200 and
            // current 5200, filePos 5000 gives index 0, and filePos 4900 gives -100, which wraps
            // to 900.
            int pos = (int) (head - (current - filePos));
            if (pos < 0) {
                pos += size;
            }
            // A range that crosses the ring end is joined into a new array: pos 900 with len 300
            // copies 100 bytes from the end and 200 from index 0. Otherwise the handler gets the
            // live ring array and an offset, with no copy. The read lock is held during the
            // callback, so writers wait until it returns.
            if (pos + len > size) {
                int len1 = size - pos;

                byte[] destBuffer = new byte[len];
                System.arraycopy(cacheBuffer, pos, destBuffer, 0, len1);
                int len2 = len - len1;
                System.arraycopy(cacheBuffer, 0, destBuffer, len1, len2);
                handler.read(destBuffer, 0);
            } else {
                handler.read(cacheBuffer, pos);
            }
        } finally {
            readLock.unlock();
        }
        return true;
    }
    @Deprecated
    public boolean cacheRead(long filePos, byte[] destBuffer, int off, int len) {
        readLock.lock();
        try {
            if (filePos < (current - size))
                return false;
            // Uses the same position mapping as the handler variant, but always copies into the
            // caller's array at off.
            int pos = (int) (head - (current - filePos));
            if (pos < 0) {
                pos += size;
            }
            if (pos + len > size) {
                int len1 = size - pos;
                System.arraycopy(cacheBuffer, pos, destBuffer, off, len1);
                int len2 = len - len1;
                System.arraycopy(cacheBuffer, 0, destBuffer, off + len1, len2);
            } else {
                System.arraycopy(cacheBuffer, pos, destBuffer, off, len);
            }
        } finally {
            readLock.unlock();
        }
        return true;

    }

    public void cacheSkip(long n) {
        writeLock.lock(); // Never get out without unlocking
        try {
            // Moves both ring indices forward by n, keeping their distance, and leaves
            // bytesToflush and current unchanged.
            head = (int) ((head + n) % size);
            // The out monitor keeps this update from interleaving with a flushAll pass that is
            // moving lastFlushPos.
            synchronized (out){
                lastFlushPos=(int) ((lastFlushPos + n) % size);
            }
        } finally {
            writeLock.unlock();
        }
    }

    public void cacheWrite(byte[] srcBuffer, int off, int len) {
        writeLock.lock(); // Never get out without unlocking

        try {
            synchronized (out){
                // Pending bytes are flushed first so lastFlushPos catches up with head. The new
                // bytes are copied without being counted, and lastFlushPos moves past them, so
                // they stay readable but are never written by this sink. current does not move.
                flushAll();
                copyToBuffer(srcBuffer, off, len,true);
                lastFlushPos=(lastFlushPos + len) % size;
            }
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void close() {
        synchronized (out) {
            // The ring is flushed before the file closes. notifyAll wakes writers blocked in
            // waitForFlush, which then fail ensureOpen.
            synchronized (this) {
                flushAll();
                softClose();
                notifyAll();
            }
        }
        // Unparks the flushing thread if no flush request is already raised, so a parked loop can
        // see isClosed and end.
        flush();
    }

    @Override
    public void flush() {
        notifyFlush();
    }

    @Override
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
    private void forceSync() {
        try {
            // pending is read before the sync, so written does not count bytes passed to out.write
            // after the snapshot. If the sync fails, the sink closes itself. mustSync is cleared
            // in either case, which releases callers of forceFlushPos.
            long synced = pending.get();
            out.getFD().sync();
            written = synced;
        }
        catch (Exception e) {
            e.printStackTrace();
            softClose();
        }
        mustSync = false;
    }

    @Override
    public long getFilePos() {
        // Reads the volatile field without a lock, so a concurrent writer can move it right after
        // this read.
        return current;
    }

    @Override
    public void run() {
        while (!isClosed) {
            try {
                // With cleanupDelay 500 the thread wakes after at most 500,000,000 ns. If it wakes
                // with neither flag set, from a timeout or a spurious return, it runs the cleanup
                // task instead of flushing.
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
                // flushAll is called only while the out monitor is held, which keeps ring flushes,
                // direct writes and lastFlushPos updates in order.
                synchronized (out) {
                    flushAll();
                }

            } catch (Exception e) {
                // Exceptions are reported, and the loop continues until isClosed is set.
                if(exceptionHandler!=null)
                    exceptionHandler.onError(e);
            }
        }
    }

    @Override
    public void setExceptionHandler(ExceptionHandler exHandler) {
        this.exceptionHandler = exHandler;
    }

    @Override
    public void start() {
        flushingThread.start();
    }

    @Override
    public long writePos(byte[] b, int off, int len) throws IOException {
        // Data longer than the ring bypasses it. The buffered path raises no flush request, so
        // these bytes reach the file only when something later runs flushAll: a flush request,
        // waitForFlush, cacheWrite, a direct write or close.
        if (len > size) {
            return writePosFlushedDirectNoSync(b, off, len);
        }
        writeLock.lock();
        try {
            waitForFlush(len);
            copyToBuffer(b, off, len);
            long old = current;
            current += len;
            return old;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public long writePosFlushed(byte[] header, byte[] b, int off, int len) throws IOException {
        int totalLen = header.length + len;
        writeLock.lock();
        long old;
        try {
            // A record larger than the ring is written to the file after the ring is flushed,
            // which keeps file order. It is then copied into the ring uncounted, so the ring holds
            // its last size bytes.
            if (totalLen > size) {
                ensureOpen();
                synchronized (out) {
                    flushAll();
                    out.write(header);
                    out.write(b, off, len);
                    pending.getAndAdd(totalLen);
                    lastFlushPos=(lastFlushPos + totalLen) % size;
                }
                copyToBuffer(header, 0, header.length,true);
                copyToBuffer(b, off, len,true);
                old = current;
                current += totalLen;
                return old;
            }
            // Space is reserved for header and body together, so they land next to each other in
            // the ring and in the file.
            waitForFlush(totalLen);
            copyToBuffer(header, 0, header.length);
            copyToBuffer(b, off, len);
            old = current;
            current += totalLen;
        } finally {
            writeLock.unlock();
        }
        notifyFlush();
        return old;
    }

    @Override
    public long writePosFlushed(byte[] b, int off, int len) throws IOException{
        if(len > size){
            return writePosFlushedDirectNoSync(b,off,len);
        }
        writeLock.lock();
        long old;
        try {
            waitForFlush(len);
            copyToBuffer(b, off, len);
            old = current;
            current += len;
        } finally {
            writeLock.unlock();
        }
        notifyFlush();
        return old;
    }

    @Override
    public long writePosFlushed(char[] buffer, int off, int len) throws IOException{
        if (len > size) {
            // Each char is cast to its low 8 bits, so 0x00E9 becomes 0xE9 and 0x0141 becomes 0x41.
            // The whole array is converted, and off and len then index the byte copy.
            return writePosFlushedDirectNoSync(convertBufferCharToBufferByte(buffer), off, len);
        }
        writeLock.lock();
        long old;
        try {
            waitForFlush(len);
            copyToBuffer(buffer, off, len);
            old = current;
            current += len;
        } finally {
            writeLock.unlock();
        }
        notifyFlush();
        return old;
    }

    @Override
    public long writePosFlushedDirect(byte[] b, int off, int len) throws IOException{

        if(len > size){
            long old = writePosFlushedDirectNoSync(b,off,len);
            // The large path writes and fsyncs in the calling thread; ensureOpen then throws if
            // the sync failed and closed the sink.
            forceSync();
            ensureOpen();
            return old;
        }
        writeLock.lock();
        long old,end;
        try {
            waitForFlush(len);
            copyToBuffer(b, off, len);
            old = current;
            end = current += len;
        } finally {
            writeLock.unlock();
        }
        notifyFlush();
        // Spins until fsync covers end. If the sink closes first, written stays short of end and
        // the call fails.
        forceFlushPos(end);
        if (written < end) {
            throw new IOException("Stream closed");
        }
        return old;
    }

    @Deprecated
    protected void onError(String errorText){
        logger.error(errorText);
    }
    @Deprecated
    protected void onException(Exception e){
        logger.error(e, "Unexpected exception");
    }

    private byte[] convertBufferCharToBufferByte(char[] charTab){
        byte[] returnTab = new byte[charTab.length];
        for (int i = 0; i < charTab.length; i ++ ){
            returnTab[i] = (byte)charTab[i];
        }
        return returnTab;
    }

    private  void copyToBuffer(byte[] dataBuffer, int off, int len) {
        copyToBuffer(dataBuffer, off, len,false);
}
    private void copyToBuffer(byte[] dataBuffer, int off, int len,boolean alreadyFlushed) {
        int remainingLen = len,partialLen;
        // Splits the copy at the ring end. With size 1000, head 900 and len 300, 100 bytes go to
        // 900..999 and 200 to 0..199, leaving head at 200. When len exceeds size the loop wraps
        // more than once and only the last size bytes remain.
        while (head + remainingLen > size) {
            partialLen = size - head;
            System.arraycopy(dataBuffer, off, cacheBuffer, head, partialLen);
            head = 0;
            off += partialLen;
            remainingLen -= partialLen;
        }
        System.arraycopy(dataBuffer, off, cacheBuffer, head, remainingLen);
        // The modulo turns a copy that ends exactly at size, such as head 900 plus 100, back to
        // index 0.
        head = (head + remainingLen) % size;
        // Bytes are counted only after the copy, so the flushing thread never writes bytes that
        // are not yet in the ring.
        if(!alreadyFlushed)
            bytesToflush.addAndGet(len);    
    }

    private  void copyToBuffer(char[] dataBuffer, int off, int len) {
            copyToBuffer(dataBuffer, off, len,false);
    }
    private void copyToBuffer(char[] dataBuffer, int off, int len,boolean alreadyFlushed) {
        int remainingLen = len,partialLen;
        // Same wrap logic as the byte version, casting each char to a byte as it copies.
        while (head + remainingLen > size) {
            partialLen = size - head;
            for(int i= 0 ; i< partialLen;i++){
                cacheBuffer[head+i]=(byte)dataBuffer[off + i];
            }

            head = 0;
            off += partialLen;
            remainingLen -= partialLen;
        }
        for(int i= 0 ; i< remainingLen;i++){
            cacheBuffer[head+i]=(byte)dataBuffer[off + i];
        }
        head = (head + remainingLen) % size;
        if(!alreadyFlushed)
            bytesToflush.addAndGet(len);
    }

    private final void ensureOpen() throws IOException {
        if (isClosed) {
            throw new IOException("Stream closed");
        }
    }
    private void flushAll() {
        // The count is read once; bytes that writers count during this write are left for the next
        // pass.
        int len= bytesToflush.get();
        if (len != 0 && !isClosed) {
            try {
                // A run that crosses the ring end is written in two calls: lastFlushPos 900 with
                // len 300 writes 100 bytes, then 200, and ends at 200.
                if (lastFlushPos+len > size) {
                    int len1 = size - lastFlushPos;
                    out.write(cacheBuffer, lastFlushPos, len1);
                    int len2 = len - len1;
                    out.write(cacheBuffer, 0, len2);
                    lastFlushPos = len2;
                } else {
                    out.write(cacheBuffer, lastFlushPos, len);
                    lastFlushPos += len;
                }
                // The flush request is cleared only after a successful write; a failed write
                // leaves it set.
                mustFlush = false;
            } catch (IOException ex) {
                if (exceptionHandler != null) {
                    exceptionHandler.onIOException(ex);
                }
                softClose();
            } catch (RuntimeException ex) {
                // on an unexpected failure the bytes stay counted as not flushed
                len = 0;
                throw ex;
            }
            finally {
                // The counter updates and notifyAll share this monitor with the recheck in
                // waitForFlush, so a waiting writer either sees the freed space or receives the
                // notify.
                synchronized (this) {
                    bytesToflush.addAndGet(-len);
                    pending.getAndAdd(len);
                    notifyAll();
                }
            }
        } else if (len == 0) {
            // Nothing is left to write for this request.
            mustFlush = false;
        }
        // The sync runs only when no flush request is left, so it covers everything flushed in
        // this pass.
        if (mustSync && !mustFlush) {
            forceSync();
        }
    }
    private void notifyFlush() {
        if (!mustFlush) {
            mustFlush = true;
            LockSupport.unpark(flushingThread);
        }
    }
    private void softClose() {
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
     * Needs len free bytes. With size 1000 and bytesToflush 600, a 400-byte write goes on and a
     * 401-byte write waits. The recheck inside the monitor pairs with the finally block of flushAll.
     */
    private void waitForFlush(int len) throws IOException {
        ensureOpen();
        // The counter is checked once without the monitor, so a write that already has room never
        // locks.
        while ((size-bytesToflush.get())< len)  {
            synchronized(this){
                if((size-bytesToflush.get())>= len){
                    return ;
                }
                // A bare unpark is ignored by the flushing thread while mustFlush is clear
                notifyFlush();
                try {
                    wait();
                }
                catch (InterruptedException e) {
                  // The interrupt flag is set again rather than thrown as an exception, and the
                  // loop keeps waiting.
                  Thread.currentThread().interrupt();
                }
            }
            ensureOpen();
        }
    }
    private long writePosFlushedDirectNoSync(byte[] b, int off, int len) throws IOException{
        // The write lock stops other writers from moving head or current between the direct write
        // and the ring copy, so the returned position and the ring both match file order.
        writeLock.lock();
        try {
            ensureOpen();
            synchronized (out) {
                // Earlier ring bytes are written first, so this data follows them in the file.
                flushAll();
                out.write(b, off, len);

                pending.getAndAdd(len);
                lastFlushPos=(lastFlushPos + len) % size;
            }
            copyToBuffer(b, off, len,true);
            long old = current;
            current += len;
            return old;
        } finally {
            writeLock.unlock();
        }
    }


}
