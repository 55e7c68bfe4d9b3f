/*
 * Turns the 'type' value of a preferences node into the matching ExecutorReference subclass; the
 * given default is used when the node is null or lacks the key. Matching is exact and
 * case-sensitive. Any other value, including null, produces a PoolExecutorReference, so 'Caller'
 * yields a pool.
 */
package com.ralderen.ultools.concurrent;

import java.util.prefs.Preferences;

class ExecutorReferenceParser {
	public ExecutorReferenceParser() {}

	public ExecutorReference<?> buildReference(final Preferences prefs) {
		return buildReference(prefs, ConcurrentToolkitConstants.ExecutorTypes.POOL, 0);
	}

	public ExecutorReference<?> buildReference(final Preferences prefs, final String def) {
		return buildReference(prefs, def, 0);
	}

	public ExecutorReference<?> buildReference(final Preferences prefs, final String def, final int defBlockSize) {
		final String type = prefs == null ? def : prefs.get(ConcurrentToolkitConstants.ExecutorSettings.TYPE_KEY, def);
		if (ConcurrentToolkitConstants.ExecutorTypes.SHARED.equals(type)) {
			return new SharedExecutorReference();
		} else if (ConcurrentToolkitConstants.ExecutorTypes.CALLER.equals(type)) {
			return new SynchronousCallerExecutorReference();
		} else if (ConcurrentToolkitConstants.ExecutorTypes.RECEIVER.equals(type)) {
			return new SynchronousReceiverExecutorReference();
		} else if (ConcurrentToolkitConstants.ExecutorTypes.SINGLE.equals(type)) {
			return new SingleExecutorReference(getBlockSize(prefs, defBlockSize));
		} else {
			// The thread count comes from the 'threads' key and defaults to the processor count.
			final int nbThreads;
			if (null == prefs) {
				nbThreads = ConcurrentToolkitConstants.ExecutorDefaultSettings.DEFAULT_NB_THREADS;
			} else {
				nbThreads =
					prefs.getInt(
						ConcurrentToolkitConstants.ExecutorSettings.THREAD_POOL_KEY,
						ConcurrentToolkitConstants.ExecutorDefaultSettings.DEFAULT_NB_THREADS);
			}
			return new PoolExecutorReference(nbThreads, getBlockSize(prefs, defBlockSize));
		}
	}

	/**
	 * Example: prefs with blockSize=100 give 100; null prefs, or a node without the key, give
	 * defBlockSize.
	 */
	private int getBlockSize(final Preferences prefs, final int defBlockSize) {
		if (null == prefs) {
			return defBlockSize;
		} else {
			return prefs.getInt(
				ConcurrentToolkitConstants.ExecutorSettings.BLOCK_SIZE_KEY,
				defBlockSize);
		}
	}

}
