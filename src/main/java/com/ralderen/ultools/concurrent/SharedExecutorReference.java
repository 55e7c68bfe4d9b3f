/*
 * Both factory methods return the global executor from ConcurrentToolkit, so this reference caches
 * that executor instead of creating one.
 */
package com.ralderen.ultools.concurrent;

import java.util.concurrent.ExecutorService;

final class SharedExecutorReference extends ExecutorReference<ExecutorService> {

	@Override
	ExecutorService createExecutorImpl() {
		return ConcurrentToolkit.getSharedExecutor();
	}

	@Override
	ExecutorService createSharedExecutorImpl() {
		return createExecutorImpl();
	}
	
}
