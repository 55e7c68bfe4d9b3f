/*
 * Caches its executor inside a NotClosingExecutorService wrapper, and on shutdown stops the
 * wrapped executor through the wrapper's field e.
 */
package com.ralderen.ultools.concurrent;

abstract class NotClosingExecutorReference extends ExecutorReference<NotClosingExecutorService> {
	@Override
	final NotClosingExecutorService createSharedExecutorImpl() {
		return new NotClosingExecutorService(createExecutorImpl());
	}

	@Override
	final void shutdownImpl(final NotClosingExecutorService executor) throws NullPointerException {
		executor.e.shutdown();
	}
}
