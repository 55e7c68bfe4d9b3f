/*
 * Preference key names, default values and executor type names read by ExecutorReferenceParser and
 * ConcurrentToolkit.
 */
package com.ralderen.ultools.concurrent;

import java.lang.management.ManagementFactory;

public final class ConcurrentToolkitConstants {
	private ConcurrentToolkitConstants() {
		// not to be instantiated
	}

	public static final class ExecutorSettings {
		public static final String BLOCK_SIZE_KEY = "blockSize";

		public static final String TYPE_KEY = "type";

		public static final String THREAD_POOL_KEY = "threads";

		private ExecutorSettings() {
			// not to be instantiated
		}
	}

	public static final class ExecutorDefaultSettings {

		private ExecutorDefaultSettings() {
			// not to be instantiated
		}

		public static final int DEFAULT_BLOCK_SIZE = 0;

		/**
		 * Evaluated once, when the class is initialised, from the processor count reported by the
		 * JVM.
		 */
		public static final int DEFAULT_NB_THREADS =
			ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();

		/**
		 * Same value as ExecutorTypes.POOL; the parser also falls back to a pool for any
		 * unrecognised type.
		 */
		public static final String DEFAULT_TYPE = ExecutorTypes.POOL;
	}

	public static final class ExecutorTypes {

		private ExecutorTypes() {
			// not to be instantiated
		}

		public static final String SHARED = "shared";
		public static final String CALLER = "caller";
		public static final String RECEIVER = "receiver";
		public static final String POOL = "pool";
		public static final String SINGLE = "single";
	}
}
