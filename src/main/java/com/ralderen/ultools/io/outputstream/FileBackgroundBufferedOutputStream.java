package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.prefs.PreferencesHelper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Double-buffered file writer that returns the file position of each write. Positions count bytes
 * accepted, not bytes already on disk.
 */
public class FileBackgroundBufferedOutputStream implements Runnable {
	private FileOutputStream	out;
	private long				current;

	private final int			size;
	private byte[]				in_buffer;
	private volatile int		in_count;									// numbers
																			// of
																			// bytes
																			// in
																			// buffer
	private byte[]				out_buffer;
	private volatile int		out_count;									// numbers
																			// of
																			// bytes
																			// in
																			// buffer

	private final Object		in_lock		= new Object();
	private final Object		flush_lock	= new Object();
	private volatile boolean	mustFlush	= false;
	private final Object		flushing	= new Object();
	private final Thread		flushingThread;
	private final long			cleanupDelay;

	public FileBackgroundBufferedOutputStream(FileOutputStream os, int size) throws IOException {
		this(os, size, 0);
	}

	protected FileBackgroundBufferedOutputStream(FileOutputStream os, int size, long cleanupDelay) throws IOException {
		this.out = os;
		this.size = size;
		this.cleanupDelay = cleanupDelay;
		// Positions continue from the file's size at construction.
		this.current = os.getChannel().size();
		// Checked before the buffers and thread exist, so a bad size starts no thread.
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size should be > 0");
		}
		this.in_buffer = new byte[size];
		this.out_buffer = new byte[size];
		this.flushingThread = new Thread(this);
		this.flushingThread.start();
	}

	@Override
	public String toString() {
		return "FileBackgroundBufferedOutputStream, size=" + PreferencesHelper.getDisplaySize(size);
	}

	/* ==================================== Service thread ===================================== */

	/**
	 * Waits until a flush is requested, running cleanup while idle, then
	 * flushes.
	 */
	@Override
	public void run() {
		// When idle, cleanup runs and the thread waits up to cleanupDelay; with 0, as from the
		// public constructor, it waits until a flush request. mustFlush is checked again under
		// flush_lock so a request made just before the wait is not missed.
		while (this.out != null) {
			try {
				if (!this.mustFlush) {
                    cleanup();
					synchronized (this.flush_lock) {
						if (!this.mustFlush) {
							this.flush_lock.wait(this.cleanupDelay);
							if (!this.mustFlush) {
								continue;
							}
						}
					}
				}
				// Cleared before flushing: a request made during flushAll sets it again and causes
				// another pass.
				this.mustFlush = false;
				synchronized (this.flushing) {
					this.flushAll(true);
				}
			} catch (InterruptedException ie) {
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

    protected void cleanup() throws IOException {
    }

	/* ====================================== Utilities ======================================== */

	/**
	 * Sends to the underlying output stream all the data written in the buffer
	 * since last time it was flushed. The data will be considered flushed only
	 * when flush of the underlying stream will have been performed.
	 */
	private void flushAll(boolean flush) {
		if (this.in_count > 0) {
			synchronized (this.in_lock) {
				byte[] tmp = this.in_buffer;
				this.in_buffer = this.out_buffer;
				this.out_buffer = tmp;
				this.out_count = this.in_count;
				this.in_count = 0;
				this.in_lock.notify();
			}
		}
		if (this.out_count > 0) {
			try {
				if (this.out != null) {
					this.out.write(this.out_buffer, 0, this.out_count);
					if (flush) {
						this.out.flush();
					}
					// Reset only after a successful write, because close polls out_count.
					this.out_count = 0;
				}
			} catch (IOException e) {
				this.onError("IOException occured: " + e.getMessage());
				// softClose zeroes both counts, which also ends the unbounded wait in close.
				this.softClose();
			}
		}
	}

	// --------------------------------- Closing
	// ------------------------------------------------

	/**
	 * Silently closes the underlying output stream (used for self shutdown).
	 * Buffer counts are reset.
	 */
	protected void softClose() {
		try {
			if (this.out != null) {
				this.out.close();
			}
		} catch (IOException ce) {
		} finally {
			synchronized (this.flushing) {
				this.out = null;
			} // under the flushing lock, so that nothing
			// flushes during close
			this.in_count = 0;
			this.out_count = 0;
		}
	}

	/**
	 * Cleanly closes. This method will flush buffers, then wait until the data
	 * has actually been sent to the underlying output stream. The buffers are
	 * cleared afterwards.
	 */
	public synchronized void close() throws IOException {
		// Request, wait, close, then a last request that wakes the thread to see out null. The
		// wait here has no timeout.
		this.flush();
		this.waitForBuffersToBeEmpty();
		this.softClose();
		this.flush();
		this.in_buffer = null;
		this.out_buffer = null;
	}

	/** Waits for the buffers to be emptied. */
	private void waitForBuffersToBeEmpty() {
		try {
			while (this.out_count > 0 || this.in_count > 0) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
		}
	}

	// --------------------------------- Flush
	// --------------------------------------------------

	/**
	 * Requests to send all the data written into the buffer to the underlying
	 * output stream. This operation is asynchronous: the method will
	 * return immediately. The data will actually be written in future only.
	 * There's no guaranty the data will have been sent when this method
	 * returns. <br>
	 * <br>
	 * You should call close to guaranty all data has been written.
	 * 
	 * @see #close()
	 */
	private void flush() throws IOException {
		synchronized (this.flush_lock) {
			this.mustFlush = true;
			this.flush_lock.notify();
		}
	}

	// ---------------------------------- Writes
	// -------------------------------------------------

	/**
	 * Throws if the underlying output stream has been closed.
	 * 
	 * @exception IOException
	 *                on closed stream.
	 */
	private void ensureOpen() throws IOException {
		if (this.out == null) {
			throw new IOException("Stream closed");
		}
	}

	/**
	 * Requests to write <code>len</code> bytes from the specified byte array
	 * starting at offset <code>off</code> to this buffered output stream.
	 * <b>This method will block until the message is flushed to disk.</b>.
	 * 
	 * @param b
	 *            byte array to write to output.
	 * @param off
	 *            off
	 * @param len
	 *            len
	 * @return the FilePosition of the first byte of the message will be
	 * 
	 * @exception IOException
	 *                on closed stream or disconnected output stream.
	 * @see java.io.FileOutputStream#write(byte[],int,int)
	 */
	public final synchronized long writePosFlushedDirect(byte b[], int off, int len) throws IOException {
		this.ensureOpen();
		// Buffered data is written first, so the returned position matches where these bytes land
		// in the file.
		synchronized (this.flushing) {
			this.flushAll(false);
			this.ensureOpen();
			out.write(b, off, len);
			out.flush();
		}
		// Example: with current 1000 and len 50, returns 1000 and leaves current at 1050.
		long old = this.current;
		this.current += len;
		return old;
	}

	/**
	 * Requests to write <code>len</code> bytes from the specified byte array
	 * starting at offset <code>off</code> to this buffered output stream. This
	 * method will return as soon as the message is added to the memory buffer
	 * but it is not flushed. Data larger than the buffer is written straight
	 * to the file.
	 * <p>
	 * 
	 * @param b
	 *            byte array to write to output.
	 * @param off
	 *            off
	 * @param len
	 *            len
	 * @return the FilePosition of the first byte of the message will be
	 * 
	 * @exception IOException
	 *                on closed stream or write failed.
	 * @see java.io.FileOutputStream#write(byte[],int,int)
	 */
	public final synchronized long writePosNotFlushed(byte b[], int off, int len) throws IOException {
		this.ensureOpen();
		if (len > size) {
			synchronized (this.flushing) {
				this.flushAll(false);
				this.ensureOpen();
				out.write(b, off, len);
				out.flush();
			}
		} else {
			// Polls every 100 ms with no timeout; ensureOpen on each round lets a close or write
			// failure end the wait with an IOException. Each round requests a flush, since the
			// thread only drains the buffer on request.
			while (len > this.size - this.in_count) {
				this.ensureOpen();
				this.flush();
				synchronized (this.in_lock) {
					if (this.in_count > 0 )
						try {
							this.in_lock.wait(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}
			synchronized (this.in_lock) {
				System.arraycopy(b, off, this.in_buffer, this.in_count, len);
				this.in_count += len;
			}
		}
		long old = this.current;
		this.current+=len;
		return old;
	}

	/**
	 * Requests to write <code>len</code> bytes from the specified byte array
	 * starting at offset <code>off</code> to this buffered output stream. This
	 * method will return as soon as the message is added to the memory buffer
	 * but it will then be flushed to disk.
	 * <p>
	 * 
	 * @param b
	 *            byte array to write to output.
	 * @param off
	 *            off
	 * @param len
	 *            len
	 * @return the FilePosition of the first byte of the message will be
	 * 
	 * @exception IOException
	 *                on closed stream or write failed.
	 * @see java.io.FileOutputStream#write(byte[],int,int)
	 */
	public final synchronized long writePosFlushed(byte b[], int off, int len) throws IOException {
		long old = this.writePosNotFlushed(b, off, len);
		// mustFlush is volatile and set before the notify; the run loop checks it again under
		// flush_lock, so the request counts even when no thread is waiting.
		if ( !this.mustFlush )
		{
			this.mustFlush = true;
			synchronized (this.flush_lock) {
				this.flush_lock.notify();				
			}
		}
		return old;
	}

	/**
	 * @return the current position in the file
	 */
	public synchronized long getFilePos() {
		return current;
	}

	// ---------------------------------- Exception handling
	// -------------------------------------

	/**
	 * This method is called when an error occurs internally to the stream.
	 * Subclass must overwrite this method to handle error.
	 * 
	 * @param errorText message describing the error.
	 */
	protected void onError(String errorText) {
		System.err.println(errorText);
	}
}
