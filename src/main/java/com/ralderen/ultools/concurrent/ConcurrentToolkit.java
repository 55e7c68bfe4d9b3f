/*
 * Holds the process-wide executor setup: a global pool wrapped in NotClosingExecutorService, and a
 * map from identifier to ExecutorReference for named shared executors. init rebuilds both from a
 * preferences node and shuts the previous ones down only after the new ones are installed;
 * shutdown tears them down. createExecutor resolves a type string. It hands out a cached shared
 * executor for 'shared[id]' and an executor from ExecutorReferenceParser for every other type.
 */
package com.ralderen.ultools.concurrent;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConcurrentToolkit {

	public interface EXECUTOR_TYPES {
		@Deprecated
		public static final String SHARED	= "shared";

		@Deprecated
		public static final String CALLER	= "caller";
		@Deprecated
		public static final String RECEIVER	= "receiver";

		@Deprecated
		public static final String POOL		= "pool";
		@Deprecated
		public static final String SINGLE	= "single";
	}

	@Deprecated
	public static final String BLOCK_SIZE_KEY	= "blockSize";

	@Deprecated
	public static final String TYPE_KEY = "type";

	@Deprecated
	public static final String THREAD_POOL_KEY = "threads";
	
	public static final String DEFAULT_TYPE		= null;
	public static final int DEFAULT_THREAD_POOL	= 2;


	/**
	 * Starts as a single-thread executor, so getSharedExecutor works before init is called.
	 */
	protected static NotClosingExecutorService pool = new NotClosingExecutorService(
		Executors.newSingleThreadExecutor());

	private static final ExecutorReferenceParser parser = new ExecutorReferenceParser();

	/**
	 * Replaced, not changed in place, by init, and set to null by shutdown.
	 */
	private static HashMap<String, ExecutorReference<?>> references = new HashMap<String, ExecutorReference<?>>();

	public static void init(final Preferences prefs) {
		final NotClosingExecutorService old = pool;
		final HashMap<String, ExecutorReference<?>> oldReferences = references;
		// A SharedExecutorReference resolves to this global pool itself, so the global pool cannot
		// be of type shared.
		final boolean isShared =
			(prefs != null) && ConcurrentToolkitConstants.ExecutorTypes.SHARED.equals(
				prefs.get(ConcurrentToolkitConstants.ExecutorSettings.TYPE_KEY, DEFAULT_TYPE));
		if (isShared) {
			throw new IllegalArgumentException("Global thread pool type can't be 'shared'");
		}
		// Built with POOL as the default type. With null prefs this gives a pool of
		// DEFAULT_NB_THREADS threads and a block size of 0.
		pool =
			new NotClosingExecutorService(createExecutor(prefs, ConcurrentToolkitConstants.ExecutorTypes.POOL));
		references = new HashMap<String, ExecutorReference<?>>();
		if (null != prefs) {
			try {
				// Each child node becomes a named shared executor keyed by the child's name. A
				// child without a type key defaults to shared and so refers to the global pool.
				for (final String childrenNames : prefs.childrenNames()) {
					references.put(
						childrenNames,
						parser.buildReference(
							prefs.node(childrenNames),
							ConcurrentToolkitConstants.ExecutorTypes.SHARED));
				}
			} catch (final BackingStoreException e) {
				Logger
					.getLogger(ConcurrentToolkit.class.getName())
					.log(
						Level.INFO,
						"Failed parsing the shared references executors because of an error reading the preferences.",
						e);
			}
		}
		if (old != null) {
			old.e.shutdown();
		}
		if (oldReferences != null) {
			for (final ExecutorReference<?> ref : oldReferences.values()) {
				ref.shutdown();
			}
		}
	}

	/**
	 * Shuts down the executor held in the wrapper's field e rather than the wrapper. Afterwards
	 * getSharedExecutor returns null until init runs again.
	 */
	public static void shutdown() {
		if (pool != null) {
			pool.e.shutdown();
			pool = null;
		}
		final HashMap<String, ExecutorReference<?>> oldReferences = references;
		references = null;
		if (null != oldReferences) {
			for (final ExecutorReference<?> ref : oldReferences.values()) {
				ref.shutdown();
			}
		}
	}

	public final static ExecutorService getSharedExecutor() {
		return pool;
	}

	public static ExecutorService createExecutor(final Preferences prefs, final String def) {
		return createExecutor(prefs, def, 0);
	}

	/**
	 * Matches 'shared' alone or 'shared[id]', capturing id; e.g. 'shared[io]' captures io, while
	 * plain 'shared' captures nothing.
	 */
	private static final Pattern SHARED_PATTERN =
		Pattern.compile(Pattern.quote(ConcurrentToolkit.EXECUTOR_TYPES.SHARED)
				+ "(?:\\[(.+)\\])?");

	/**
	 * Example: type 'shared[io]' returns the executor cached by the 'io' reference, creating it on
	 * first use. An unknown id is logged and falls back to the global pool. Plain 'shared' and
	 * every other type go to the parser, whose createExecutorImpl result is built per call and not
	 * cached here.
	 */
	public static ExecutorService createExecutor(final Preferences prefs, final String def, final int defBlockSize) {
		final String type = prefs == null ? def : prefs.get(ConcurrentToolkitConstants.ExecutorSettings.TYPE_KEY, def);
		if (null != type) {
			final Matcher sharedMatcher = SHARED_PATTERN.matcher(type);
			if (sharedMatcher.matches()) {
				final String sharedId = sharedMatcher.group(1);
				if (null != sharedId) {
					final ExecutorReference<?> attempt = references.get(sharedId);
					if (null == attempt) {
						Logger.getLogger(ConcurrentToolkit.class.getSimpleName()).log(
							Level.INFO,
							"Unknown shared identifier specified: " + sharedId
							+ ", using global shared executor instead.");
						return getSharedExecutor();
					}
					return attempt.get();
				}
			}
		}
		return parser.buildReference(prefs, def, defBlockSize).createExecutorImpl();
	}

	public static ExecutorService createExecutor(final Preferences prefs) {
		return createExecutor(prefs, DEFAULT_TYPE);
	}

}
