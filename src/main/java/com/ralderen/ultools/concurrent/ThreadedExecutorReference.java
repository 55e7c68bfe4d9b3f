package com.ralderen.ultools.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A utility class that allows the creation of threaded {@link ExecutorService}, by providing an actual thread number,
 * and a queue policy
 */
abstract class ThreadedExecutorReference extends NotClosingExecutorReference
{
    private final QueuePolicy queuePolicy;

    /**
     * Constructor
     */
    ThreadedExecutorReference()
    {
	this(0);
    }

    /**
     * Constructor
     * 
     * @param queueSize the size of the wait queue to hold the delayed sessions before rejection (see {@link QueuePolicy#create(int)}
     */
    ThreadedExecutorReference(int queueSize)
    {
	queuePolicy = QueuePolicy.create(queueSize);
    }

    /** returns the number of actual threads to create */
    abstract int getNumberOfThreads();

    @Override
    final ExecutorService createExecutorImpl()
    {
	int nbThreads = getNumberOfThreads();
	return new ThreadPoolExecutor(nbThreads, nbThreads, 0L, TimeUnit.MILLISECONDS, queuePolicy.createQueue(),
		queuePolicy.getRejectionPolicy());
    }
}
