/*
 * Reference for a one-thread executor; the no-argument form uses queue size 0.
 */
package com.ralderen.ultools.concurrent;

final class SingleExecutorReference extends ThreadedExecutorReference {

	SingleExecutorReference() {
		this(0);
	}

	SingleExecutorReference(final int queueSize) {
		super(queueSize);
	}

	@Override
	int getNumberOfThreads() {
		return 1;
	}
}
