package com.ralderen.ultools.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs each task in the caller's thread and returns its completed Future. Tasks are rejected
 * after shutdown.
 */
public class SynchronousCallerExecutorService extends AbstractSynchronousExecutorService
{
    @Override
    public <T> Future<T> submit(Callable<T> task)
    {
	FutureTask<T> future = new FutureTask<T>(task);
	execute(future);
	return future;
    }

    @Override
    public void execute(Runnable command)
    {
	if (shutdown) {
	    throw new RejectedExecutionException("Executor is shut down");
	}
	command.run();
    }
}
