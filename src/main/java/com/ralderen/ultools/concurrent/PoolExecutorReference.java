/*
 * Reference for an executor whose thread count is fixed by the constructor; the one-argument form
 * uses queue size 0.
 */
package com.ralderen.ultools.concurrent;

final class PoolExecutorReference extends ThreadedExecutorReference {

	private final int nbThreads;

	PoolExecutorReference(final int nbThreads) {
		this(nbThreads, 0);
	}

	PoolExecutorReference(final int nbThreads, final int queueSize) {
		super(queueSize);
		this.nbThreads = nbThreads;
	}

	@Override
	int getNumberOfThreads() {
		return this.nbThreads;
	}

}
