/*
 * Picks a work queue and a matching rejection handler from a maximum queue size, through the
 * create factory.
 */
package com.ralderen.ultools.concurrent;

import com.ralderen.ultools.collections.RalderenLinkedBlockingQueue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

abstract class QueuePolicy {

	private static final class BoundedQueuePolicy extends QueuePolicy {
		private final int queueSize;

		BoundedQueuePolicy(final int queueSize) {
			this.queueSize = queueSize;
		}

		@Override
		BlockingQueue<Runnable> createQueue() {
			return new ArrayBlockingQueue<Runnable>(this.queueSize);
		}

		@Override
		RejectedExecutionHandler getRejectionPolicy() {
			// A new handler is created on every call.
			return new BlockingPolicy();
		}
	}

	private static final class UnboundedQueuePolicy extends QueuePolicy {
		UnboundedQueuePolicy() {}

		@Override
		BlockingQueue<Runnable> createQueue() {
			return new RalderenLinkedBlockingQueue<Runnable>();
		}

		@Override
		RejectedExecutionHandler getRejectionPolicy() {
			// AbortPolicy throws RejectedExecutionException for any task the executor rejects.
			return new ThreadPoolExecutor.AbortPolicy();
		}
	}

	final static QueuePolicy create() {
		return create(0);
	}

	/**
	 * Sizes of 0 or less, e.g. create() or create(-5), pick the linked queue with AbortPolicy.
	 * create(50) picks an ArrayBlockingQueue of capacity 50 with BlockingPolicy.
	 */
	final static QueuePolicy create(final int queueMaxSize) {
		if (queueMaxSize <= 0) {
			return new UnboundedQueuePolicy();
		} else {
			return new BoundedQueuePolicy(queueMaxSize);
		}
	}

	abstract BlockingQueue<Runnable> createQueue();

	abstract RejectedExecutionHandler getRejectionPolicy();
}
