package com.ralderen.ultools.concurrent;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Makes the submitter wait for room in the executor's full queue. Once the executor is shut down,
 * the task is rejected.
 */
class BlockingPolicy implements RejectedExecutionHandler {

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		if (executor.isShutdown()) {
			throw new RejectedExecutionException("Executor is shut down");
		}
		try {
			// Waits by short steps, so a shutdown during the wait rejects the task too.
			while (!executor.getQueue().offer(r, 100, TimeUnit.MILLISECONDS)) {
				if (executor.isShutdown()) {
					throw new RejectedExecutionException("Executor is shut down");
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RejectedExecutionException(e);
		}
	}
}
