package com.ralderen.ultools.io.noutputstream;

/**
 * Worker Task asynchronous.
 * 
 */
public abstract class WorkerTask implements Runnable {
	protected final AsyncOutputStreamNotification notification;
	/**
	 * Volatile so a stop() from another thread ends the loop after the current chunk.
	 */
	private volatile boolean stopTheThread;
	/**
	 * Set by a stop() from another thread: the worker then ends once an interrupt finds it idle.
	 */
	private volatile boolean stopping;
	private final OutputWorkingQueue workingQueue;
	private Thread thread;

	protected WorkerTask(final OutputWorkingQueue workQueue,
			final AsyncOutputStreamNotification notification) {
		this.workingQueue = workQueue;
		stopTheThread = false;
		this.notification = notification;
	}

	public void start() {
		// Each call creates a new thread, so two calls run two loops on the same queue.
		thread = new Thread(this);

		stopTheThread = false;
		thread.start();
	}

	protected abstract void doPerform(final ByteBufferWrapper wrapper);

	@Override
	public void run() {
		// The flag is checked only between chunks. A thread waiting in take() keeps waiting until
		// data arrives or it is interrupted.
		while (!stopTheThread) {
			// An interruption only restarts the loop, unless stop() is waiting for the worker.
			try {
				final ByteBufferWrapper wrapper = workingQueue.take();
				doPerform(wrapper);
				workingQueue.release(wrapper);
			} catch (final InterruptedException e) {
				if (stopping) {
					return;
				}
			}
		}
	}

	public void stop() {
		// From another thread, waits until the worker has written what it was handed: it is
		// interrupted until it ends, which it does once idle in take(). The worker itself calls
		// stop after a failed write and only ends its loop.
		final Thread thread = this.thread;
		if (thread != null && thread != Thread.currentThread()) {
			stopping = true;
			try {
				while (thread.isAlive()) {
					thread.interrupt();
					thread.join(100);
				}
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		stopTheThread = true;
	}
}
