package com.ralderen.ultools.io.outputstream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Provides an output stream with buffering and background flushing.
 *  Puts data in a buffer which is flushed in background when requested. The
 *  <code>write</code> and <code>flush</code> methods are called into the 
 *  caller's thread. The <code>flush</code> method returns immediately and
 *  pending data is sent before close completes, unless the timeout expires.<br>
 *  <br>
 *  Service can be shutdown gracefully using the stream's <code>close</code> 
 *  method. It self-shutdowns if writing to the underlying output stream fails
 *  or the timeout has expired. An error handler is called when closure is 
 *  triggered internally.<br>
 *  <br>
 *  Use with care: the timeout mechanism is disabled by setting its value to
 *  zero, in which case writes and close may wait indefinitely for the
 *  underlying output stream.<br>
 *  <br>
 *  Data is written in order except while using the <code>writeDirect</code>
 *  method, which bypasses the buffer.<br> 
 */

public class BackgroundBufferedOutputStream extends FilterOutputStream implements Runnable {
	/**
	 * Writes go into in_buffer while out_buffer is sent to the wrapped stream; flushAll swaps
	 * them, so both always have length size.
	 */
	private int 			size;
	private int 			timeout;
	private int 			timeoutBeforeTracing;
	private boolean			timeoutBeforeTracingEnable;
	private byte []			in_buffer;
	private volatile int	in_count;			// numbers of bytes in buffer
	private byte []			out_buffer;
	private volatile int	out_count;			// numbers of bytes in buffer
		
	private final Object	in_lock		= new Object();
	private final Object	flush_lock	= new Object();
	private boolean			mustFlush	= false;
	/**
	 * Every flushAll and every direct write runs under flushing, so out_buffer is never swapped
	 * while it is being sent.
	 */
	private final Object	flushing	= new Object(); 
	private Thread flushingThread=null;
	/**
	 * Largest single flush so far, reported by getMaxOutCount.
	 */
	private int				max_out_count	= 0;
	
	/** Creates a buffered output stream to write data to the specified underlying output 
	 *  stream with the specified buffer size and timeout.
	 *  The stream starts flushing buffer in background. An error handler is called in case 
	 *  write fails or timeout expired.
	 *  @param _os	The underlying output stream.
	 *  @param _size	The buffer size.
	 *  @param _timeout	The maximum time (ms) to wait writing incoming data to the 
	 *  buffer. Other applications may be using or shutdown the output stream. 
	 *  Disable timeout by setting it to 0.   
	 */
	public BackgroundBufferedOutputStream(OutputStream _os, int _size, int _timeout) {
		this(_os, _size, _timeout, -1);
	}
	
	/** Creates a buffered output stream to write data to the specified underlying output
	 *  stream with the specified buffer size and timeout.
	 *  The stream starts flushing buffer in background. An error handler is called in case
	 *  write fails or timeout expired.
	 *  @param _os	The underlying output stream.
	 *  @param _size	The buffer size.
	 *  @param _timeout	The maximum time (ms) to wait writing incoming data to the
	 *  buffer. Other applications may be using or shutdown the output stream.
	 *  Disable timeout by setting it to 0.   
	 *  @param _timeoutBeforeTracing The time (ms) to wait writing incoming data 
	 *  to the buffer before a warning is traced. The wait then goes on for the rest
	 *  of the timeout. Only used when between 0 and the timeout.
	 */
	public BackgroundBufferedOutputStream(OutputStream _os, int _size, int _timeout, int _timeoutBeforeTracing) {
		super(_os);
		if (_size <= 0)
			throw new IllegalArgumentException("Buffer size should be > 0");
		if (_timeout < 0)
			throw new IllegalArgumentException("Timeout should be >= 0");
		size = _size;
		timeout = _timeout;
		this.timeoutBeforeTracing = _timeoutBeforeTracing;
		// Tracing applies only for values from 0 to the timeout; the default -1 turns it off.
		this.timeoutBeforeTracingEnable = (_timeoutBeforeTracing >=0 &&_timeoutBeforeTracing <=_timeout)?true:false;
		in_buffer = new byte[size];
		out_buffer = new byte[size];
		// Started last so the thread finds both buffers allocated.
		flushingThread = new Thread(this);
		flushingThread.start();
	}
	
	public String toString() {
		return "BackgroundBuffer, size="+SizedBuffer.getDisplaySize(size)+" timeout="+this.timeout;
	}
	
	/* ==================================== Service thread ===================================== */
	
	/** Waits until a flush is requested, then flushes. */
	@Override
	public void run() {
		// The loop ends once softClose sets out to null; close sends one more flush request so a
		// waiting thread wakes up and notices.
		while ( out != null ) {
			try {
				synchronized ( flush_lock ) {
					// mustFlush keeps a request made while a flush was running, whose notify would
					// otherwise find no waiter.
					if ( !mustFlush)
						flush_lock.wait();
					else
						mustFlush = false;
				}
				synchronized ( flushing )
				{ this.flushAll(); }
			}
			catch ( InterruptedException ie ){ }
			catch ( Exception e ) { e.printStackTrace();}
			
		}
	}
	
	/** Performs a synchronous call to flush method. */
	public void forceFlush(){
		synchronized ( flushing )
		{ this.flushAll(); }
	}
	
	
	/* ====================================== Utilities ======================================== */

	/** Tells if the buffer has enough remaining space for the given length.
	 *  @param len	the length to be checked
	 */
	private boolean isRemainingSpace(int len) {
		// Example: with size 4096 and in_count 4000, len 96 fits and len 97 does not.
		return in_count + len <= size;
	}

	/** Sends to the underlying output stream all the data written in the 
	 *  buffer since last time it was flushed.
	 *  The data will be considered flushed only when flush of the underlying
	 *  stream will have been performed. */
	private void flushAll() { 
		// in_count is read outside in_lock. Only flushAll, always under flushing, and softClose
		// reset it, so it can only have grown by the time the swap happens.
		if ( this.in_count > 0 )
		{
			synchronized ( this.in_lock )
			{
				byte [] tmp = this.in_buffer;
				this.in_buffer = this.out_buffer;
				this.out_buffer = tmp;
				this.out_count = this.in_count;
				this.in_count = 0;
				// Wakes a writer waiting in flushIncomingBuffer; after the swap the whole of
				// in_buffer is free.
				this.in_lock.notify();
			}
		}
		if ( out_count > 0 )
		{
			try
			{
				if ( out != null )
				{
					out.write(out_buffer,0,out_count);
					out.flush();
					if(this.out_count > this.max_out_count)
						this.max_out_count = out_count;
					// Reset only after the write and flush succeed, so close keeps waiting while
					// data is still going out.
					out_count = 0;
				}
			}
			catch (IOException e)
			{
				// On failure the stream closes itself, and the zeroed counts keep close from
				// waiting for data that will never be sent.
				this.onError("IOException occured: " + e.getMessage());
				this.softClose();
			}
		}
	}
	
	//--------------------------------- Closing ------------------------------------------------
	
	/** Silently closes the underlying output stream (used for self shutdown). 
	 *  Buffer counts are reset. */
	private void softClose() {
		try {
			if ( out != null )
				out.close();
		}
		catch ( IOException ce ) { }
		finally {
			synchronized ( flushing ) {
				out = null; } // under the flushing lock, so that nothing flushes during close
			synchronized ( in_lock ) {
				in_count = 0; }
			out_count = 0;
		}
	}
	
	/** Cleanly closes. This method will flush buffers, then wait for some
	 *  time (timeout) until it has actually been sent to the underlying 
	 *  output stream. The buffers may not be empty then. They are cleared anyway. 
	 *  @see FilterOutputStream#close() */
	@Override
	public synchronized void close() throws IOException {
		// Request a drain, wait a bounded time, close, then request once more so the flushing
		// thread wakes and leaves run. ensureOpen rejects later writes since out is null.
		flush();
		waitForBuffersToBeEmpty();
		softClose();
		flush();
		this.in_buffer = null;
		this.out_buffer = null;
	}
	
	/** Waits for the buffers to be emptied. */
	private void waitForBuffersToBeEmpty() {
		try {
			long start_time = System.currentTimeMillis();
			while ( out_count > 0 || in_count > 0 ) {
				Thread.sleep(100);
				// A zero timeout waits until both buffers are empty, with no limit. Expiry only
				// reports the error and does not throw.
				if ( this.timeout != 0
						&& (System.currentTimeMillis() - start_time) > this.timeout ) {
					this.onError("Peer is not reading data!");
					break;
				}
			}
		} catch ( InterruptedException e ) { }
	}
	
	//--------------------------------- Flush --------------------------------------------------	
	
	/** Requests to send all the data written into the buffer to the underlying output stream.
	 *  This operation is asynchronous: the method will return immediately. The data will
	 *  actually be written in future only. There's no guaranty the data will have been sent
	 *  when this method returns.<br>
	 *  <br>
	 *  You should call close to guaranty all data has been written.
	 *  @see FilterOutputStream#flush()
	 *  @see #close()
	 */
	@Override
	public void flush() throws IOException {
		synchronized ( flush_lock ) {
			mustFlush = true;
			flush_lock.notify();
		}
	}
	
	//---------------------------------- Writes -------------------------------------------------
	
	/** Throws if the underlying output stream has been closed.
	 *  @exception IOException on closed stream.
	 */
	private void ensureOpen() throws IOException {
	    if (out == null) {
	        throw new IOException("Stream closed");
	    }
	}
	
	@Override
	public synchronized void write(int b) throws IOException {
		this.write((byte) b);
	}
	
	/** Requests to write the specified byte to this buffered output stream.
	 *  The method calls are synchronized. The stream must be synchronized
	 *  by its user to ensure order of execution.
	 *  <p>
	 *  If the buffer is not full, this method will return immediately. If 
	 *  it is full, this method will block until there is enough space to 
	 *  write the data or a timeout expires. The method flush will be called. 
	 *  If the timeout expires, the stream is closed and an error handler
	 *  is called.
	 *  @param b	the <code>byte</code>.
	 *  @exception IOException on closed stream or timeout expired.
	 */
	public synchronized void write(byte b) throws IOException {
		this.ensureOpen();
		this.checkRemainingSpace(1);
		synchronized ( this.in_lock ) {
		in_buffer[in_count++] = b;
		}
	}
	
	/** Requests to write <code>len</code> bytes from the specified byte array 
	 *  starting at offset <code>off</code> to this buffered output stream.  
	 *  The method calls are synchronized. The stream must be synchronized
	 *  by its user to ensure order of execution.
	 *  <p>
	 *  If <code>len</code> is greater than the buffer size, the pending data
	 *  is flushed and the bytes are written straight to the underlying stream.<br>
	 *  <br>
	 *  If the buffer is not full, this method will return immediately. If 
	 *  it is full, this method will block until there is enough space to 
	 *  write the data or a timeout expires. The method flush will be called. 
	 *  If the timeout expires, the stream is closed and an error handler
	 *  is called.
	 *  @param b	byte array to write to output.
	 *  @exception IOException on closed stream, write failed or timeout expired.
	 *  @see FilterOutputStream#write(byte[],int,int)
	 */
	public synchronized void write(byte b[], int off, int len) throws IOException {
		this.ensureOpen();
		// Larger than the buffer: pending data is sent first under flushing, so byte order is
		// kept.
		if (len > size)
		{
			synchronized ( flushing ) {
				this.flushAll();
				this.ensureOpen();
				out.write(b, off, len);
				out.flush();
			}
			return;
		}
		// Space is checked before taking in_lock. The synchronized method keeps other writers out
		// meanwhile, and only the flushing thread changes in_count, freeing space.
		this.checkRemainingSpace(len);
		synchronized ( this.in_lock ) {
			System.arraycopy(b, off, this.in_buffer, this.in_count, len);
			this.in_count += len;
		}
	}
	
	
	 /**
	  * Each char keeps only its low 8 bits, so 0x0141 is written as 0x41.
	  */
	 public synchronized void write(char b[], int off, int len) throws IOException {
			this.ensureOpen();
			if (len > size){
				synchronized ( flushing ) {
					this.flushAll();
					this.ensureOpen();
					// The whole array is converted, so off and len index the copy exactly as they
					// index the chars.
					out.write(this.convertBufferCharToBufferByte(b), off, len);
					out.flush();
				}
				return;
			}
			this.checkRemainingSpace(len);
			synchronized ( this.in_lock ) {
				for(int i=0;i<len;i++){
					this.in_buffer[i+in_count] = (byte)b[off+i];
				}
				this.in_count += len;
			}
		}
	 
	 private byte []convertBufferCharToBufferByte(char [] charTab){
		 byte [] returnTab = new byte[charTab.length];
		 for ( int i=0; i<charTab.length; i++)
		 {
			 returnTab[i] = (byte)charTab[i]; 
		 }

		 return returnTab;			 
	 }

	/** Writes <code>len</code> bytes from the specified byte array starting
	 *  at offset <code>off</code> straight to the underlying output stream 
	 *  and flushes it, bypassing the buffer. Bytes still pending in the
	 *  buffer may therefore be sent after these.
	 *  <p>
	 *  Caution cause readers of the underlying stream must be accordingly 
	 *  informed that data is not in order.
	 *  @param b	byte array to write to output.
	 *  @exception IOException on write failure.
	 *  @see FilterOutputStream#write(byte[],int,int)
	 */
	public void writeDirect(byte[] b, int off, int len) throws IOException {
		// Holding flushing keeps these bytes out of the middle of a buffer flush, but buffered
		// bytes not yet swapped may be sent after them.
		synchronized ( this.flushing ) {
			this.ensureOpen();
			this.out.write(b, off, len);	// Send direct data
			this.out.flush();
		}
	}
	
	/** Checks if the buffer has enough remaining space for the given length.
	 *  @param len	the length to be checked
	 */
	private void checkRemainingSpace(int len) throws IOException {
		// If one wait still leaves no room, the timeout expired or the wait ended early; the
		// stream is then closed and the caller gets an IOException.
		if ( !this.isRemainingSpace(len)) {
			this.flushIncomingBuffer();
			if ( !this.isRemainingSpace(len) ) {
				try {
					this.close();
				}
				catch(IOException ie) {}
				this.onError("Write time out - Peer is not reading data!");
				throw new IOException("Write time out - Peer is not reading data!");
			}
		}
	}
	
	/** flush the incomming buffer with checking on the timeout BeforeTracing 
	 *  if it is possible**/
	private void flushIncomingBuffer()  throws IOException {
		// Example: with timeout 1000 and tracing 300, waits up to 300 ms, warns if nothing was
		// swapped, then waits up to 700 ms more. A wait only starts while in_count is positive,
		// since a swap sets it to 0 and notifies. With tracing off, a zero timeout makes wait(0)
		// block until a swap.
		this.flush();
		/**check if the timeoutBeforeTracing is positive and below timeout**/
		boolean warningTraced = false;
		if (this.timeoutBeforeTracingEnable){
            if (this.timeoutBeforeTracing > 0) {
            	synchronized ( this.in_lock ) {
            		if (this.in_count > 0) {
            			try { this.in_lock.wait(this.timeoutBeforeTracing); }
        				catch ( InterruptedException e ) { e.printStackTrace();}
            		}
            	}
            }
            
            if (this.in_count > 0){
        		this.onWarning("Output stream is flushing for "+this.timeoutBeforeTracing+" millisecond(s)");
        		warningTraced = true;
        	}
		}
		/**wait for opening in the incoming buffer**/
		synchronized ( this.in_lock ) {
			if ( this.in_count > 0 ) {
				try {
                    // wait for what is left of the timeout once the tracing delay has been spent
                    if (this.timeoutBeforeTracingEnable)
                    { if (this.timeout == 0 || this.timeout > this.timeoutBeforeTracing)
                    	this.in_lock.wait(this.timeout - this.timeoutBeforeTracing);}
					else
                    {this.in_lock.wait(this.timeout);}
				} catch ( InterruptedException e ) { e.printStackTrace();}
			}
		}
		
		// Success is reported only when a warning was traced before.
		if (warningTraced && this.in_count == 0){
			this.onWarning("Output stream has been succesfully flushed");
		}
	}
	
	//---------------------------------- Exception handling -------------------------------------
	
	/** This method is called when an error occurs internally to the stream.
	 *  Subclass must overwrite this method to handle error.
	 *  @param errorText message describing the error.
	 */
	public void onError(String errorText) {
		System.err.println(errorText);
	}
	
	public void onWarning(String warningText) {
		System.out.println(warningText);
	}
	
	//-------------------------------------------------------------------------------------------
	
	public boolean isOpen() {
		return this.out != null;
	}
	
	public int getMaxOutCount(){
		return this.max_out_count;
	}
}
