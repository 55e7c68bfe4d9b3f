package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps the last size bytes written in a ring buffer so recent data can be read back by file
 * position. head is the next write index, lastFlushPos is the next index to write to the file, and
 * bytesToflush counts the bytes between them. Bytes are kept after they are flushed.
 */
public class FileSinkBackgroundCache implements Runnable, FileSinkCache {
	
	private static final Log logger = LogFactory.getLog(FileSinkBackgroundCache.class);
    private final FileOutputStream out ;
    private volatile boolean isClosed = false;
    private volatile long current ;
    private final int size ;
    private final byte[] cacheBuffer;
    private volatile int head;
    private volatile int lastFlushPos;
    /**
     * waitForFlush keeps this at or below size, so unflushed bytes are never overwritten by
     * buffered writes.
     */
    private AtomicInteger bytesToflush = new AtomicInteger(0);
    private final ReentrantReadWriteLock rwl;
    private final Lock readLock;
    private final Lock writeLock;
    private final Object flushLock = new Object() ;
    private volatile boolean mustFlush = false;
    private final Thread flushingThread;
    private final long cleanupDelay;
    private final Runnable cleanupTask;
    private ExceptionHandler exceptionHandler;
	
	private class DefaultExceptionHandler implements ExceptionHandler {
		public void onError(Exception e) {
			FileSinkBackgroundCache.this.onError(e.getMessage());
		}

		public void onIOException(IOException e) {
			FileSinkBackgroundCache.this.onException(e);
		}
	}

    /**
     * Creates a new <code>FileSinkBackgroundCache</code> with the specified buffer
     * size.
     *
     * @param      os    the underlying output stream to be wrapped.
     * @param      size  the buffer size.
	 * @throws IOException 
     * @throws     IllegalArgumentException if size <= 0.
     */
    public FileSinkBackgroundCache(FileOutputStream os, int size) throws IOException {
    	this(os, size, 0, null);
    }
    /**
     * Creates a new <code>FileSinkBackgroundCache</code> with the default buffer
     * size.
     *
     * @param      os    the underlying output stream to be wrapped.
	 * @throws IOException 
     */
    public FileSinkBackgroundCache(FileOutputStream os) throws IOException {
    	this(os, 32768, 0, null);
    }

    /**
     * Creates a new <code>FileSinkBackgroundCache</code> with the specified buffer
     * size.
     *
     * @param      os    the underlying output stream to be wrapped.
     * @param      size  the buffer size.
     * @param      cleanupDelay the time interval between each cleanup task 
     * @param      cleanupTask the cleanup task 
	 * @throws IOException 
	 * @throws     IllegalArgumentException if size <= 0. 
	 */
    public FileSinkBackgroundCache(FileOutputStream os, int size,long cleanupDelay, Runnable cleanupTask) throws IOException {
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size should be > 0");
        }
        this.out = os;
        this.size = size;
        this.cleanupDelay = cleanupDelay;
        this.cleanupTask = cleanupTask;
        this.current = os.getChannel().size();
        this.cacheBuffer = new byte[size];
        this.rwl = new ReentrantReadWriteLock(false) ;
        this.readLock = rwl.readLock();
        this.writeLock = rwl.writeLock();
        this.flushingThread = new Thread(this);
        this.exceptionHandler = new DefaultExceptionHandler();
    }
    
    /**
     * Read bytes from the cache if they are present. Exceptions raised by the
     * method <code>cacheReadHandler</code>.read() will be propagated by 
     * <code>cacheRead</code> 
     */
    public boolean cacheRead(long filePos, int len, CacheReadHandler handler) throws IOException {
    	readLock.lock();
    	try {
	    	// Below the cache window
	    	if (filePos < current - size) return false; 
	    	int pos = (int)(head - (current - filePos));
	    	if (pos < 0) pos += size; 
	    	if (pos + len > size) {
	    		// Over the cache window
		        int len1 = size - pos ;
		        // The wrapped range is joined into one array because the handler takes a single
		        // array and offset.
		        byte[] destBuffer = new byte[len];
		        System.arraycopy(cacheBuffer, pos, destBuffer, 0, len1) ;
		        int len2 = len - len1 ;
		        System.arraycopy(cacheBuffer, 0, destBuffer, len1, len2) ;
		        handler.read(destBuffer, 0);	    		
	    	} else {
		        // The handler reads cacheBuffer directly while the read lock is held, so no writer
		        // moves head during the call.
		        handler.read(cacheBuffer, pos);
	    	}
        	return true;
    	} finally {
    		readLock.unlock();
    	}
    }
    
    /**
     * Read bytes from the cache if they are present.
     */
    @Deprecated
    public boolean cacheRead(long filePos, byte[] destBuffer, int off, int len) {
    	readLock.lock();
    	try {
	    	// Below the cache window
	    	if (filePos < current - size) return false; 
	    	int pos = (int)(head - (current - filePos));
	    	if (pos < 0) pos += size; 
	    	if (pos + len > size) {
	    		// Over the cache window
		            int len1 = size - pos ;
		            System.arraycopy(cacheBuffer, pos, destBuffer, off, len1) ;
		        int len2 = len - len1 ;
		            System.arraycopy(cacheBuffer, 0, destBuffer, off + len1, len2) ;
	    	} else {
	    		System.arraycopy(cacheBuffer, pos, destBuffer, off, len);
	    	}
        	return true;
    	} finally {
    		readLock.unlock();
    	}
    }
    
    /** Move the reading pointer <code>n</code> bytes ahead */
	public void cacheSkip(long n) {
		writeLock.lock();
		try {
			head = (int) ((head + n) % size);
			synchronized(out) {
				lastFlushPos = (int) ((lastFlushPos + n) % size);
			}
		} finally {
			writeLock.unlock();
		}
	}

    /**
     * Stores bytes as already flushed. lastFlushPos moves with head so the flusher skips them.
     * current is not advanced.
     */
    public void cacheWrite(byte[] srcBuffer, int off, int len) {
    	writeLock.lock();
    	try {
    		synchronized(out) {
    			flushAll();
    			copyToBuffer(srcBuffer, off, len, true);
    			// lastFlushPos is changed under `out` because flushAll reads and writes it under
    			// `out`.
    			lastFlushPos = (lastFlushPos + len) % size;
    		}
    	} finally {
    		writeLock.unlock();
    	}
    }
    
    /**
     * Close the file. Flush and close the underlying FileOutputStream. Current file position is not affected.
     */
    public void close() {
    	synchronized(out) {
	    	synchronized(this) {
	    		flushAll();
	    		softClose();
	    		notifyAll();
	    	}
    	}
    	flush();
    }
    
    /* Force notify the flush thread */
    public void flush() {
    	notifyFlush();
    }
    
    /**
     * Explicitly flush all buffered data and sync file
     * @param pos
     */
    public void forceFlushPos(long pos) {
    	synchronized(out) {
    		flushAll();
    	}
        try {
			out.getFD().sync();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
    }
    
    public long getFilePos() {
    	long current ;
    	synchronized(this) {
    		current = this.current ;
    	}
    	return current ;
    }
    
    public void run() {
    	while (!isClosed) {
    		try {
				if (!mustFlush)
					synchronized(flushLock) {						
						if (!mustFlush) flushLock.wait(cleanupDelay);				
					}
				if (!mustFlush) {
					if (cleanupTask != null) cleanupTask.run();
					continue;
				}
				mustFlush = false;
				synchronized(out) {
					flushAll() ;
				}
			} catch (InterruptedException ie) {
			} catch (Exception e) {
				if (exceptionHandler != null) exceptionHandler.onError(e);
			}
    	}    	
    }
    
    public void setExceptionHandler(ExceptionHandler exHandler) {
    	exceptionHandler = exHandler;
    }
    
    /**
     * Starts the worker thread
     */
    public void start() {
    	this.flushingThread.start();
    }
    
    /**
     * Writes data and returns current file position.
     * @param buffer
     * @param off
     * @param len
     * @return current file position. 
     * @throws IOException
     */
    public long writePos(byte[] buffer, int off, int len) throws IOException {
    	// Oversized data goes straight to the file. Only its last size bytes remain in the cache.
    	if (len > size) {
    		return writePosFlushedDirectNoSync(buffer, off, len);
    	}
		writeLock.lock();
		try {
    		// The flusher never takes writeLock, so waiting here cannot block the flush that frees
    		// space. Cache readers are blocked while this waits.
    		waitForFlush(len);
    		copyToBuffer(buffer, off, len);
			long old = current ;
			current += (len) ;
			return old;
    	} finally {
    		writeLock.unlock();
    	}
    }    
    
    /**
     * Writes data and returns current file position. Flushed in memory but not on disk. 
     * @param header
     * @param buffer
     * @param off
     * @param len
     * @return current file position. 
     * @throws IOException
     */
    public long writePosFlushed(byte[] header, byte[] buffer, int off, int len) throws IOException {
    	int totalLen = header.length + len;
    	long old;
		writeLock.lock();
		try {
    		// flushAll runs first, so pending bytes come before this record. lastFlushPos and the
    		// already-flushed copies then move by totalLen together, keeping head and lastFlushPos
    		// in step.
    		if (totalLen > size) {
    			ensureOpen();
    			synchronized (out) {
    		        flushAll() ;
    		        out.write(header);
    		        out.write(buffer, off, len);
    		        lastFlushPos = (lastFlushPos + totalLen) % size;
    			}
    			// already written to the file, only keep it in the cache
    			copyToBuffer(header, 0, header.length, true);
    			copyToBuffer(buffer, off, len, true);
    			old = current ;
    			current += (totalLen) ;
    			return old;
    		} else {
        		waitForFlush(totalLen);
        		copyToBuffer(header, 0, header.length);
        		copyToBuffer(buffer, off, len);
    			old = current ;
    			current += (totalLen) ;
    		}
    	} finally {
    		writeLock.unlock();
    	}
    	// Called after releasing writeLock, so cache readers are not held while the flusher is
    	// woken.
    	notifyFlush();
    	return old;
    }
    
    /**
     * Writes data and returns current file position. Flushed in memory but not on disk. 
     * @param buffer
     * @param off
     * @param len
     * @return current file position. 
     * @throws IOException
     */
    public long writePosFlushed(byte[] buffer, int off, int len) throws IOException {
    	if (len > size) {
    		return writePosFlushedDirectNoSync(buffer, off, len);
    	}
    	long old;
		writeLock.lock();
		try {
    		waitForFlush(len);
    		copyToBuffer(buffer, off, len);
			old = current ;
			current += (len) ;
    	} finally {
    		writeLock.unlock();
    	}
    	notifyFlush();
    	return old;
    }  
    
    public long writePosFlushed(char[] buffer, int off, int len) throws IOException {
    	if (len > size) {
    		return writePosFlushedDirectNoSync(convertBufferCharToBufferByte(buffer), off, len);
    	}
    	long old;
		writeLock.lock();
		try {
    		waitForFlush(len);
    		copyToBuffer(buffer, off, len);
			old = current ;
			current += (len) ;
    	} finally {
    		writeLock.unlock();
    	}
    	notifyFlush();
    	return old;
    }
    
    /**
     * Writes data and returns current file position. Flushed both on memory and disk.
     * 
     * @param b
     * @param off
     * @param len
     * @return old file position 
     */
    public long writePosFlushedDirect(byte[] b, int off, int len) throws IOException {
        long old = writePosFlushedDirectNoSync(b, off, len);
        // The sync runs outside every lock.
        out.getFD().sync();
        return old ;
    }
    
    @Deprecated
    protected void onError(String errorText) {
  		logger.error(errorText) ;
    }
    
    @Deprecated
    protected void onException(Exception e) {
  		logger.error(e, "Unexpected exception") ;
    }
    
    
    private byte[] convertBufferCharToBufferByte(char [] charTab)
    {
    	byte[] returnTab = new byte[charTab.length];
    	for(int i=0 ; i<charTab.length ; i++)	returnTab[i] = (byte)charTab[i];
    	return returnTab;
    }
    
    private void copyToBuffer(byte[] dataBuffer, int off, int len) {
    	copyToBuffer(dataBuffer, off, len, false);
    }
    
    private void copyToBuffer(byte[] dataBuffer, int off, int len, boolean alreadyFlushed) {
    	int remainingLen;
    	// Example: size 100, head 90, len 250. It copies 10 bytes, then 100, then 100, and the
    	// last 40 go to 0..39, leaving head at 40.
    	for (remainingLen = len; head + remainingLen > size;) {
    		int partialLen = size - head ;
    		System.arraycopy(dataBuffer, off, cacheBuffer, head, partialLen) ;
    		remainingLen -= partialLen;
    		head = 0;
    		off += partialLen;
    	}
    	System.arraycopy(dataBuffer, off, cacheBuffer, head, remainingLen) ;
	    head = (head + remainingLen) % size;

	    // Counted only after the copy, because the flusher writes exactly bytesToflush bytes
	    // starting at lastFlushPos.
	    if (!alreadyFlushed) bytesToflush.addAndGet(len);
    }
    
    private void copyToBuffer(char[] dataBuffer, int off, int len) {
    	copyToBuffer(dataBuffer, off, len, false);
    }    
    
    private void copyToBuffer(char[] dataBuffer, int off, int len, boolean alreadyFlushed) {
    	int remainingLen;
    	for (remainingLen = len; head + remainingLen > size; ) {
    		int partialLen = size - head ;
			for(int i=0; i < partialLen; i++) {
				cacheBuffer[head + i] = (byte) dataBuffer[off + i] ;
			}
    		remainingLen -= partialLen;
    		head = 0;
    		off += partialLen;
    	}
		for(int i = 0; i < remainingLen ; i++) {
			cacheBuffer[head + i] = (byte) dataBuffer[off + i] ;
		}
	    head = (head + remainingLen) % size;
	    if (!alreadyFlushed) bytesToflush.addAndGet(len);
    }    
    
    private void ensureOpen() throws IOException {
    	if (isClosed) throw new IOException("Stream closed");
    }

    /**
     * Write all pending cached bytes to the file.
     */
    private void flushAll() {
    	// The caller holds `out`. len is a snapshot, so bytes added during this pass wait for the
    	// next one.
    	int len = bytesToflush.get();
    	if (len == 0) return;
    	if (isClosed) return;
    	try {
			// Example: size 100, lastFlushPos 90, len 30. It writes 90..99, then 0..19, and
			// lastFlushPos becomes 20.
			if (lastFlushPos + len > size) {
	            int len1 = size - lastFlushPos;
	            out.write(cacheBuffer, lastFlushPos, len1);
				int len2 = len - len1; 
				out.write(cacheBuffer, 0, len2);
				lastFlushPos = len2;
			} else {
	            out.write(cacheBuffer, lastFlushPos, len);
				// This can reach size exactly. The next pass then writes a zero-length first part
				// and continues at index 0.
				lastFlushPos += len;
			}
		} catch (IOException ex) {
			// The pending bytes stay counted as unflushed, and the sink is closed.
			if (exceptionHandler != null) exceptionHandler.onIOException(ex);
			softClose();
			// nothing is counted as flushed
			len = 0;
		} catch (RuntimeException ex) {
			len = 0;
			throw ex;
		} finally {
			// signal bytes flushed
			// inform others that some data had been flushed. So, they can write into the cache
			synchronized(this) {
				// The decrement and notifyAll happen under `this`, so a writer rechecking in
				// waitForFlush cannot miss the wake-up.
				bytesToflush.getAndAdd(-len) ;
				notifyAll() ;
			}
		}
    }    
    
    /**
     * Wake-up the worker thread
     */
    private void notifyFlush() {
    	if (!mustFlush) {
    		mustFlush = true;
	    	synchronized(flushLock) {
	    		flushLock.notify() ;
	    	}
    	}
    }
    
    private void softClose() {
		try {
			if (!isClosed) {
				out.close() ;
			}
		} catch (IOException ce) {
		} finally {
			isClosed = true ;
		}
    }

    /**
     * Waits for flush data before cache write
     * @throws IOException 
     */
    private void waitForFlush(int len) throws IOException {
        ensureOpen();
    	while ((size - bytesToflush.get()) < len) {
    		// signal flusher thread with lock
    		synchronized(this) {
    			// Rechecked under `this` because a flush may have freed space between the unlocked
    			// check and taking the lock.
    			if ((size - bytesToflush.get()) >= len) {
    				break;
    			}
    			notifyFlush();
    	        try {
    					wait();
    			}  catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
    		}
	        ensureOpen();
    	}
    }
    
    private long writePosFlushedDirectNoSync(byte[] b, int off, int len) throws IOException {
		writeLock.lock();
		try {
	        ensureOpen();
        	// Write in file
            synchronized(out) {
            	flushAll() ;
    	        out.write(b, off, len);
    	        // This matches the copyToBuffer call below, which stores the same bytes as already
    	        // flushed.
    	        lastFlushPos = (lastFlushPos + len) % size;
            }
	        // add it to cache
	        copyToBuffer(b, off, len, true);
        	long old = current ;
        	current += (len) ;
	        return old;
        } finally {
        	writeLock.unlock();
        }
    }
}
