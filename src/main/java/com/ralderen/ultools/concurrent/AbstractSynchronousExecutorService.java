/*
 * Base for executors that run work without a pool of their own. Subclasses supply submit(Callable)
 * and execute, and the Runnable submits, invokeAll and invokeAny are built on top of them.
 * Timeouts are accepted but ignored, and awaitTermination reports termination at once. shutdown
 * only raises a flag, and its effect is left to subclasses.
 */
package com.ralderen.ultools.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbstractSynchronousExecutorService implements ExecutorService {
	protected boolean shutdown = false;

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		return true;
	}

	/**
	 * Submits each task in iteration order and returns the futures in that order; any element that
	 * is not a Callable causes a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List invokeAll(Collection tasks) throws InterruptedException {
		List futureList = new ArrayList(tasks.size());
		for (Object task : tasks) {
			futureList.add(submit((Callable) task));
		}
		return futureList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List invokeAll(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException {
		return invokeAll(tasks);
	}

	/**
	 * Calls the tasks one after another on the calling thread and returns the first result
	 * obtained without an exception. If every task throws, the last failure becomes the cause. An
	 * empty collection gives an ExecutionException with a null cause.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object invokeAny(Collection tasks) throws InterruptedException, ExecutionException {
		Throwable exception = null;
		for (Object task : tasks) {
			try {
				return ((Callable) task).call();
			} catch (Throwable e) {
				exception = e;
			}
		}
		throw new ExecutionException(exception);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object invokeAny(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException,
		ExecutionException, TimeoutException {
		return invokeAny(tasks);
	}

	@Override
	public boolean isShutdown() {
		return shutdown;
	}

	@Override
	public boolean isTerminated() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void shutdown() {
		shutdown = true;
	}

	@Override
	public List<Runnable> shutdownNow() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Future<?> submit(Runnable task) {
		return submit(Executors.callable(task));
	}

	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		return submit(Executors.callable(task, result));
	}

	@Override
	public abstract <T> Future<T> submit(Callable<T> task);

	@Override
	public abstract void execute(Runnable command);
}
