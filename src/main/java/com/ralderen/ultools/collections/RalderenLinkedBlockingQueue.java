/*
 * A LinkedBlockingQueue that adds only a fixed serialization version.
 */
package com.ralderen.ultools.collections;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * An unbounded blocking queue.
 */
public class RalderenLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {

    private static final long serialVersionUID = 1L;
}
