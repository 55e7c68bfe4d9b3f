/*
 * Defers a Callable until its result is asked for, then runs it in the calling thread instead of
 * an executor. All state is guarded by the object's monitor, so a second get() from another thread
 * waits until the first run ends.
 */
package com.ralderen.ultools.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The task runs once, in the first thread that calls get(); its result or its exception is kept
 * for later calls. A future cancelled before the run throws CancellationException.
 */
public class SynchronousReceiverFuture<T> implements Future<T>
{
    private final Callable<T> task;
    private boolean done = false;
    private boolean cancelled = false;
    private T result;
    private Throwable exception;

    public SynchronousReceiverFuture(Callable<T> task)
    {
	this.task = task;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning)
    {
	if (done) {
	    return false;
	}
	cancelled = true;
	// Setting done also keeps get() from running the task afterward.
	done = true;
	return true;
    }

    @Override
    public synchronized boolean isCancelled()
    {
	return cancelled;
    }

    @Override
    public synchronized boolean isDone()
    {
	return done;
    }

    @Override
    public synchronized T get() throws InterruptedException, ExecutionException
    {
	if (!done) {
	    try {
		result = task.call();
	    } catch (Throwable t) {
		exception = t;
	    }
	    done = true;
	}
	if (cancelled) {
	    throw new CancellationException();
	}
	if (exception != null) {
	    throw new ExecutionException(exception);
	}
	return result;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException
    {
	// The timeout is not applied; this runs or waits exactly as get() does.
	return get();
    }
}
