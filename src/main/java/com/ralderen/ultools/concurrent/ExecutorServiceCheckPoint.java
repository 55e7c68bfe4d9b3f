package com.ralderen.ultools.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An Utility class that can be use to be certain that all the pending tasks in the queue of an Executor Service have
 * been done. Be careful, this would only work if the queue is a FIFO queue (SynchronousExecutorService also work).
 */
public class ExecutorServiceCheckPoint {

	private final static Runnable EMPTY_TASK = new Runnable() {
		@Override
		public void run() {
		}
	};

	private ExecutorService executorService;

	public ExecutorServiceCheckPoint(final ExecutorService executorService) {
		this.executorService = executorService;
		if (this.executorService == null) {
			throw new RuntimeException("No queue for checkpoint");
		}
	}

	/**
	 * Waits until an empty task, queued behind everything already submitted, has run. The timeout
	 * is in milliseconds. With several workers, earlier tasks may still be running at that point.
	 */
	public void perform(final int timeout) throws InterruptedException, TimeoutException, ExecutionException {
		this.executorService.submit(EMPTY_TASK).get(timeout, TimeUnit.MILLISECONDS);
	}

	/**
	 * Any failure gives false, including timeout, interrupt, rejection or execution error.
	 */
	public boolean performCheckpoint(final int timeout) {
		try {
			perform(timeout);
			return true;
		} catch (final Exception ee) {
			return false;
		}
	}
}
