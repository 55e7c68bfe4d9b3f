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
			// An interruption only restarts the loop; it does not end it.
			try {
				final ByteBufferWrapper wrapper = workingQueue.take();
				doPerform(wrapper);
				workingQueue.release(wrapper);
			} catch (final InterruptedException e) {
			}
		}
	}

	public void stop() {
		stopTheThread = true;
	}
}
