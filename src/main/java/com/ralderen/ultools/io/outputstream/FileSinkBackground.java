package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A double buffer. Writers append to buffer while holding the `this` lock. The worker thread swaps
 * buffer with outBuffer and writes the swapped bytes while holding the `out` lock. Positions are
 * assigned in the same `this` block as the copy, so their order matches the byte order in the
 * file.
 */
public class FileSinkBackground implements Runnable, FileSink {
	
	private static final Log logger = LogFactory.getLog(FileSinkBackground.class);
    private final FileOutputStream out ;
    private volatile boolean isClosed = false;
    private long current ;
    private final int size ;
    private final int sizeThreshold ;
    private final int sizeMax ;
    private byte buffer[] ;
    private int count ;
    private byte outBuffer[];
    private final Object flushLock ;
    private volatile boolean mustFlush = false;
    private final Thread flushingThread;
    private final long cleanupDelay;
    private final Runnable cleanupTask;
    private ExceptionHandler exceptionHandler;
	
	private class DefaultExceptionHandler implements ExceptionHandler {
		public void onError(Exception e) {
			FileSinkBackground.this.onError(e.getMessage());
		}

		public void onIOException(IOException e) {
			FileSinkBackground.this.onException(e);
		}
	}

    /**
     * Creates a new <code>FileSinkBackground</code> with the specified buffer
     * size.
     *
     * @param      os    the underlying output stream to be wrapped.
     * @param      size  the buffer size.
	 * @throws IOException 
     * @throws     IllegalArgumentException if size <= 0.
     */
    public FileSinkBackground(FileOutputStream os, int size) throws IOException {
    	this(os, size, 0, null);
    }
    /**
     * Creates a new <code>FileSinkBackground</code> with the default buffer
     * size.
     *
     * @param      os    the underlying output stream to be wrapped.
	 * @throws IOException 
     */
    public FileSinkBackground(FileOutputStream os) throws IOException {
    	this(os, 32768, 0, null);
    }

    /**
     * Creates a new <code>FileSinkBackground</code> with the specified buffer
     * size.
     *
     * @param      os    the underlying output stream to be wrapped.
     * @param      size  the buffer size.
     * @param      cleanupDelay the time interval between each cleanup task 
     * @param      cleanupTask the cleanup task 
	 * @throws IOException 
	 * @throws     IllegalArgumentException if size <= 0. 
	 */
    public FileSinkBackground(FileOutputStream os, int size,long cleanupDelay, Runnable cleanupTask) throws IOException {
        this.out = os;
        this.size = size;
        this.sizeMax = size;
        // Because sizeMax equals size, this is always 0, so every swap that moves bytes wakes
        // writers waiting for space.
        this.sizeThreshold = size - sizeMax;
        this.cleanupDelay = cleanupDelay;
        this.cleanupTask = cleanupTask;
        // Positions continue from the current file length, so they are absolute offsets when
        // appending to an existing file.
        this.current = os.getChannel().size();
        
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size should be > 0");
        }
        this.buffer = new byte[size];
        // flushLock is final and keeps this first array even after buffer and outBuffer are
        // swapped, so the monitor never changes.
        this.flushLock = this.outBuffer =  new byte[size];
        this.flushingThread = new Thread(this);
        this.exceptionHandler = new DefaultExceptionHandler();
    }

    /**
     * Starts the worker thread
     */
    public void start() {
    	this.flushingThread.start();
    }
    
    public final void run() {
    	while (!isClosed) {
    		try {
				if (!mustFlush)
					synchronized(flushLock) {						
						// notifyFlush sets mustFlush before it takes flushLock. Checking it again
						// under the lock means a notify sent before the wait is never lost. With
						// cleanupDelay 0 the wait has no timeout.
						if (!mustFlush) flushLock.wait(cleanupDelay);				
					}
				if (!mustFlush) {
					if (cleanupTask != null) cleanupTask.run();
					continue;
				}
				// Cleared before flushing, so a write that arrives during flushAll sets it again
				// and causes another pass.
				mustFlush = false;
				synchronized(out) {
					flushAll(0) ;
				}
			} catch (InterruptedException ie) {
			} catch (Exception e) {
				if (exceptionHandler != null) exceptionHandler.onError(e);
			}
    	}
    }
    
    /**
     * Explicitly flush all buffered data and sync file
     * @param pos
     */
    public final void forceFlushPos(long pos) {
    	synchronized(out) {
    		flushAll(0) ;
    	}
        try {
			out.getFD().sync();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
    }
    
    /**
     * Flush all buffered data and return the current stream position. If <code>len</code>
     * is &gt; 0 then the stream position is afterwards incremented by <code>len</code>  
     * 
     * @param len
     * @return the stream position before the increment. 
     */
    private long flushAll(int len) {
    	int outCount = 0;
    	byte[] tmp = null; 
    	long old ;  
    	synchronized(this) {
	    	if (count > 0) {
	    		tmp = buffer ;
				buffer = outBuffer ;
				outCount = count ;
				count = 0 ;
				// Wakes writers blocked waiting for free space in buffer.
				if (outCount >= sizeThreshold) notifyAll() ;
			}
	    	old = current ;
	    	// increment the stream position if asked. 
	    	if (len > 0) current += len ;
	    }
		if (outCount > 0) {
			outBuffer = tmp ;
			try {
				// After softClose, swapped bytes are dropped rather than written.
				if (!isClosed) {
					out.write(tmp, 0, outCount) ; // flush to file system, not disk.
				}
			} catch (IOException e) {
				if (exceptionHandler != null) exceptionHandler.onIOException(e);
				// After an I/O error the sink is closed, and later writes fail in ensureOpen.
				softClose();
			}
		}
		return old ;
    }
    
    private final void softClose() {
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
     * Close the file. Flush and close the underlying FileOutputStream. Current file position is not affected.
     */
    public final void close() {
    	// Takes the locks in the same order as flushAll's callers, `out` then `this`.
    	synchronized(out) {
    	synchronized(this) {
    		flushAll(0) ;
    		softClose();
    		// Wakes writers waiting for space; they then throw from ensureOpen.
    		notifyAll();
    	}
    	}
    	// Wakes the worker so it leaves its wait and sees isClosed.
    	flush();
    	this.buffer = null;
    	this.outBuffer = null;
    }
    
    public final void flush() {
    	notifyFlush();
    }
    
    private final void ensureOpen() throws IOException {
    	if (isClosed) throw new IOException("Stream closed");
    }
    
    /**
     * Writes data and returns current file position. Flushed both in memory and on disk. 
     * @param b
     * @param off
     * @param len
     * @return current file position. 
     * @throws IOException
     */
    public final long writePosFlushedDirect(byte[] b, int off, int len) throws IOException {
    	ensureOpen();
    	long old ; // flush first
        synchronized(out) {	// this thread cannot use out until flushingThread has finished its last write.
        	// Buffered bytes are written first so they come before b in the file. The range for b
        	// is reserved at the same time.
        	old = flushAll(len) ;
        	out.write(b, off, len) ;
        }
        // sync to disk
        out.getFD().sync();
        return old ;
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
    public final long writePosFlushed(byte[] header, byte[] buffer, int off, int len) throws IOException {
    	int totalLen = header.length + len;
    	long old ;
    	// A record larger than the buffer bypasses it. Pending bytes are flushed first, then the
    	// header and body are written directly.
    	if (totalLen > sizeMax) {
        	ensureOpen();
            synchronized(out) {
    	        old = flushAll(totalLen) ;
    	        out.write(header);
    	        out.write(buffer, off, len);
    	    }
    	} else {
    		synchronized(this) {
    			ensureOpen();
    			// Waits until the whole record fits, so header and body are stored together and
    			// get a single position.
    			while (totalLen > (size - count)) {
    				notifyFlush();
    		        try {
    						wait();
    				}  catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}		
    		        ensureOpen();
    			}
    			System.arraycopy(header, 0, this.buffer, count, header.length);
    	        count += header.length;
    			System.arraycopy(buffer, off, this.buffer, count, len);
    	        count += len;
    			old = current ;
    			current += (totalLen) ;
    		}
			// Notifies after releasing `this` so the worker can take it in flushAll.
			notifyFlush();
    	}
        return old ;
    }
    
    /**
     * Writes data and returns current file position. Flushed in memory but not on disk. 
     * @param buffer
     * @param off
     * @param len
     * @return current file position. 
     * @throws IOException
     */
    public final long writePosFlushed(byte[] buffer, int off, int len) throws IOException {
    	long old ;
    	if (len > sizeMax) {
        	ensureOpen();
            synchronized(out) {
    	        old = flushAll(len) ;
    	        out.write(buffer, off, len);
    	    }
    	} else {
    		synchronized(this) {
    			ensureOpen();
    			while (len > (size - count)) {
    				notifyFlush();
    		        try {
    						wait();
    				}  catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}		
    		        ensureOpen();
    			}
    			System.arraycopy(buffer, off, this.buffer, count, len);
    	        count += len;
    			old = current ;
    			current += (len) ;
    		}
			notifyFlush();
    	}
        return old ;
    }
    
    public final long writePosFlushed(char[] buffer, int off, int len) throws IOException {
    	long old ;
    	
    	if (len > sizeMax) {
        	ensureOpen();
            synchronized(out) {
    	        old = flushAll(len) ;
    	        // The whole char array is converted, then off and len apply to the copy. Each char
    	        // keeps only its low 8 bits.
    	        out.write(convertBufferCharToBufferByte(buffer), off, len);
    	    }
    	} else {
    		synchronized(this) {
    			ensureOpen();
    			while (len > (size - count)) {
    				notifyFlush();
    		        try {
    						wait();
    				}  catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}		
    		        ensureOpen();
    			}
    			for(int i = 0; i < len; i++)
    			{
    				// Each char is truncated to its low 8 bits.
    				this.buffer[i + count] = (byte)buffer[i + off]; 
    			}
    	        count += len;
    			old = current ;
    			current += len ;
    		}
			notifyFlush();
    	}
        return old ;
    }
    
    /**
     * Wake-up the worker thread
     */
    private final void notifyFlush() {
    	if (!mustFlush) {
    		mustFlush = true;
	    	synchronized(flushLock) {
	    		flushLock.notify() ;
	    	}
    	}
    }
    
    private byte[] convertBufferCharToBufferByte(char [] charTab)
    {
    	byte[] returnTab = new byte[charTab.length];
    	for(int i=0 ; i<charTab.length ; i++)
    	{
    		returnTab[i] = (byte)charTab[i];
    	}
    	return returnTab;
    }

    /**
     * Writes data and returns current file position.
     * @param buffer
     * @param off
     * @param len
     * @return current file position. 
     * @throws IOException
     */
    public final long writePos(byte[] buffer, int off, int len) throws IOException {
    	// Unlike writePosFlushed, this never wakes the worker unless it must wait for space. Bytes
    	// stay buffered until a full buffer, another flushing call, or close.
    	long old ;
    	if (len > sizeMax) {
        	ensureOpen();
            synchronized(out) {
    	        old = flushAll(len) ;
    	        out.write(buffer, off, len);
    	    }
    	} else {
    		synchronized(this) {
    			ensureOpen();
    			while (len > (size - count)) {
    				notifyFlush();
    		        try {
    						wait();
    				}  catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}		
    		        ensureOpen();
    			}
    			System.arraycopy(buffer, off, this.buffer, count, len);
    	        count += len;
    			old = current ;
    			current += (len) ;
    		}
    	}
        return old ;
    }

    public final long getFilePos() 	{
    	long current ;
    	// current is a non-volatile long, so it is read under the same lock that writes it.
    	synchronized(this) {
    		current = this.current ;
    	}
    	return current ;
    }
    
    public void setExceptionHandler(ExceptionHandler exHandler) {
    	exceptionHandler = exHandler;
    }
    
    @Deprecated
    protected void onError(String errorText) {
  		logger.error(errorText) ;
    }
    
    @Deprecated
    protected void onException(Exception e) {
  		logger.error(e, "Unexpected exception") ;
    }
}
