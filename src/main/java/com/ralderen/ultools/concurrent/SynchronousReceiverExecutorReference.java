/*
 * Supplies a SynchronousReceiverExecutorService, which NotClosingExecutorReference wraps when it
 * is cached.
 */
package com.ralderen.ultools.concurrent;

import java.util.concurrent.ExecutorService;

final class SynchronousReceiverExecutorReference extends NotClosingExecutorReference {

	public SynchronousReceiverExecutorReference() {}

	@Override
	ExecutorService createExecutorImpl() {
		return new SynchronousReceiverExecutorService();
	}

}
