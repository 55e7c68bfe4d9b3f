/*
 * Lazily creates one executor per reference and caches it behind a weak reference. A lock ensures
 * that concurrent get calls share a single instance. Once no caller holds the executor it may be
 * collected, and the next get creates a new one. createExecutorImpl makes uncached executors,
 * while createSharedExecutorImpl makes the cached one.
 */
package com.ralderen.ultools.concurrent;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

abstract class ExecutorReference<R extends ExecutorService> {

	private WeakReference<R> associatedExecutor;

	private final ReentrantLock initLock = new ReentrantLock();

	public final ExecutorService get() {
		R result = null;
		initLock.lock();
		try {
			if (null != associatedExecutor) {
				result = associatedExecutor.get();
			}

			if (null == result) {
				result = createSharedExecutorImpl();
				associatedExecutor = new WeakReference<R>(result);
			}
		} finally {
			initLock.unlock();
		}
		return result;
	}

	abstract ExecutorService createExecutorImpl();

	abstract R createSharedExecutorImpl();

	/**
	 * Clears the cache before shutting down, so a later get builds a fresh executor; an executor
	 * that was already collected is not shut down.
	 */
	public final void shutdown() {
		initLock.lock();
		try {
			if (null != associatedExecutor) {
				final R result = associatedExecutor.get();
				associatedExecutor.clear();
				if (null != result) {
					shutdownImpl(result);
				}
			}
		} finally {
			initLock.unlock();
		}
	}

	void shutdownImpl(final R executor) throws NullPointerException {
		executor.shutdown();
	}
}
