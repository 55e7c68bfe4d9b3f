/*
 * Wraps an ExecutorService so callers can submit tasks and wait on them but cannot stop the
 * service. The two shutdown calls do nothing. Every other call goes to the wrapped service,
 * including the status and termination queries.
 */
package com.ralderen.ultools.concurrent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Hands a shared executor out: every call is passed on to the wrapped service, except shutdown and
 * shutdownNow, which leave the shared pool running. Its owner shuts it down through the field e.
 */
public class NotClosingExecutorService implements ExecutorService {
	final ExecutorService e;

	public NotClosingExecutorService(final ExecutorService e) {
		this.e = e;
	}

	@Override
	public void shutdown() {
		// The shared pool stays up.
	}

	@Override
	public List<Runnable> shutdownNow() {
		// Empty because no task is taken off the queue, so callers get nothing to resubmit.
		return Collections.emptyList();
	}

	@Override
	public boolean isShutdown() {
		// Reports the wrapped service's state, so after this object's shutdown() it stays false
		// until the owner shuts the pool down.
		return e.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return e.isTerminated();
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		// Since shutdown() here starts no termination, this waits out the timeout and returns
		// false unless the owner shuts the wrapped service down meanwhile.
		return e.awaitTermination(timeout, unit);
	}

	@Override
	public <T> Future<T> submit(Callable<T> task) {
		return e.submit(task);
	}

	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		return e.submit(task, result);
	}

	@Override
	public Future<?> submit(Runnable task) {
		return e.submit(task);
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
		return e.invokeAll(tasks);
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
		throws InterruptedException {
		return e.invokeAll(tasks, timeout, unit);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
		return e.invokeAny(tasks);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
		throws InterruptedException, ExecutionException, TimeoutException {
		return e.invokeAny(tasks, timeout, unit);
	}

	@Override
	public void execute(Runnable command) {
		e.execute(command);
	}
}
