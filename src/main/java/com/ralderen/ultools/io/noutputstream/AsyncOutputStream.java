package com.ralderen.ultools.io.noutputstream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Asynchronous OutputStream that use a Worker Thread to write into a
 * OutputStream and a Producer Thread to write into a BufferingStrategy.
 */
public class AsyncOutputStream extends OutputStream {

	private final BufferingStrategy strategy;
	private final WriteWorkerTask worker;
	private final AsyncOutputStreamNotification notification;
	/**
	 * Every write checks it under internal before buffering, so nothing is buffered after close().
	 */
	private volatile boolean closed;
	private final ReentrantLock internal;

	/**
	 * @param os
	 *            OutputStream in which we write
	 * @param strategy
	 *            BufferingStrategy in which we write
	 * @param notification
	 *            Interface to receive warning and debug message
	 */
	public AsyncOutputStream(final OutputStream os,
			final BufferingStrategy strategy,
			final AsyncOutputStreamNotification notification) {
		this.strategy = strategy;
		this.notification = notification;
		this.closed = false;
		internal = new ReentrantLock();

		// The worker drains the same strategy this stream fills, so both share one buffer.
		worker = new WriteWorkerTask(os, strategy, notification);

		notification.printConf("AsyncOutputStream configuration: "
				+ "[BufferingStrategy: " + strategy + "], [Notification: "
				+ notification + "]");
	}

	/**
	 * Until this is called, puts only fill the strategy and nothing reaches os.
	 */
	public void start() {
		worker.start();
	}

	/* prod thread */

	@Override
	public void write(final int b) throws IOException {
		// Each single byte is wrapped in a new 1-byte array.
		put(new byte[] { (byte) b }, 0, 1, "write(int)");
	}

	@Override
	public void write(final byte[] b) throws IOException {
		put(b, 0, b.length, "write(byte[])");
	}

	@Override
	public void write(final byte[] b, final int off, final int len)
			throws IOException {
		put(b, off, len, "write(byte[], int, int)");
	}

	/**
	 * Puts the bytes under internal, the lock close() takes, so nothing is buffered after close.
	 */
	private void put(final byte[] b, final int off, final int len, final String method)
			throws IOException {
		final ReentrantLock internal = this.internal;
		internal.lock();
		try {
			if (!closed) {
				try {
					strategy.put(b, off, len);
				} catch (final InterruptedException e) {
					// If interrupted while putting, the bytes are dropped, but the interrupt flag
					// is restored for the caller.
					Thread.currentThread().interrupt();
				}
			} else {
				// After close, every write reports through the notification and then throws.
				final IOException e = new IOException(
						method + " method: AsyncOutputStream is closed!");
				notification.throwsIOException(e);
				throw e;
			}
		} finally {
			internal.unlock();
		}
	}

	@Override
	public void flush() throws IOException {
		strategy.flush();
	}

	/* main thread */

	@Override
	public void close() throws IOException {
		final ReentrantLock internal = this.internal;

		// Takes the same lock as the writes, so closing cannot interleave with a put.
		internal.lock();
		try {
			closed = true;
			// The strategy is flushed first. worker.stop() then waits until the worker has written
			// it, ends the worker loop, and flushes and closes os.
			try {
				this.flush();
			} finally {
				worker.stop();
			}
		} finally {
			internal.unlock();
		}
	}
}
