/*
 * Supplies a SynchronousCallerExecutorService, which NotClosingExecutorReference wraps when it is
 * cached.
 */
package com.ralderen.ultools.concurrent;

import java.util.concurrent.ExecutorService;

final class SynchronousCallerExecutorReference extends NotClosingExecutorReference {

	public SynchronousCallerExecutorReference() {}

	@Override
	ExecutorService createExecutorImpl() {
		return new SynchronousCallerExecutorService();
	}

}
