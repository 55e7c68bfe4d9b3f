/*
 * Wraps each submitted Callable in a SynchronousReceiverFuture without running it here, and
 * rejects plain Runnable commands with UnsupportedOperationException.
 */
package com.ralderen.ultools.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class SynchronousReceiverExecutorService extends AbstractSynchronousExecutorService
{
    @Override
    public <T> Future<T> submit(Callable<T> task)
    {
	return new SynchronousReceiverFuture<T>(task);
    }

    @Override
    public void execute(Runnable command)
    {
	throw new UnsupportedOperationException();
    }
}
