package com.ralderen.ultools.io.noutputstream.strategy;

import com.ralderen.ultools.io.noutputstream.BufferingStrategy;
import com.ralderen.ultools.io.noutputstream.BufferingStrategyNotification;
import com.ralderen.ultools.io.noutputstream.ByteBufferWrapper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for strategies where producers call put and flush under putLock, while one consumer loops
 * over take, writes the returned wrapper out, then calls release. Only one batch is handed over at
 * a time, and internalToFlush or externalToFlush marks it.
 */
public abstract class AbstractBufferingStrategy implements BufferingStrategy
{
    /** Lock held by put and flush */
    protected final ReentrantLock putLock = new ReentrantLock();

    /** Wait queue for waiting puts */
    protected Condition notFull;

    /** Lock held by take */
    protected final ReentrantLock takeLock = new ReentrantLock();

    /** Wait queue for waiting takes */
    protected Condition full;
    
    /** Lock held by internal flush and release of flush right */
    protected final ReentrantLock internal = new ReentrantLock();

    /** Wait for internal flush signal */
    protected Condition wrote;

    protected volatile int capacity;
    protected final AtomicInteger memorySize;
    protected byte[] memory;
    protected ByteBufferWrapper wrapper;
    /**
     * Both flags are volatile because release reads them without holding any lock.
     */
    protected volatile boolean externalToFlush = false;
    protected volatile boolean internalToFlush = false;
    protected final BufferingStrategyNotification notification;
    protected final int usageWarning;
    protected final int threshold;
    
    /**
     * Constructor
     * @param capacity size of the memory buffer
     * @param notification receiver of the strategy events
     * @param usageWarning percentage
     * @param threshold used size from which a usage warning is notified
     */
    protected AbstractBufferingStrategy(int capacity, BufferingStrategyNotification notification, int usageWarning, int threshold)
    {
        this.notFull = putLock.newCondition();
        this.full = takeLock.newCondition();
        this.wrote = internal.newCondition();
        this.notification = notification;
        this.usageWarning = usageWarning;
        this.threshold = threshold;
        this.capacity = capacity;
        this.memorySize = new AtomicInteger(0);
        this.memory = new byte[this.capacity];
        this.wrapper = new ByteBufferWrapper();
    }

    /**
     * Each signal helper takes the lock that owns its condition, since signalling a condition
     * without holding its lock throws IllegalMonitorStateException.
     */
    protected void signalFull()
    {
        ReentrantLock takeLock = this.takeLock;
        takeLock.lock();
        try
        {
            full.signal();
        }
        finally
        {
            takeLock.unlock();
        }
    }

    /**
     * Also clears externalToFlush, under putLock: cleared before, a put could pass its wait and
     * then hold putLock in waitWrote while the consumer blocks here, and neither would go on.
     */
    protected void signalNotFull()
    {
        ReentrantLock putLock = this.putLock;
        putLock.lock();
        try
        {
            externalToFlush = false;
            notFull.signal();
        }
        finally
        {
            putLock.unlock();
        }
    }

    protected void signalWrote()
    {
        ReentrantLock internal = this.internal;
        internal.lock();
        try
        {
            wrote.signal();
        }
        finally
        {
            internal.unlock();
        }
    }

    /**
     * Returns at once when no internal flush is pending; otherwise blocks until release clears the
     * flag. Callers use it before reusing a buffer that was handed over.
     */
    protected void waitWrote() throws InterruptedException
    {
        ReentrantLock internal = this.internal;
        internal.lock();
        try
        {
            while(internalToFlush)
            {
                wrote.await();
            }
        }
        finally
        {
            internal.unlock();
        }
    }
    
    /**
     * The caller holds putLock and must leave room, so memorySize + length must not exceed
     * memory.length. Returns the size before the copy. Example: size 40 and length 10 copy into
     * 40..49 and return 40, so memorySize.get() minus the result is the count just added.
     */
    protected int writeInMemory(byte[] bytes, int offset, int length)
    {
        System.arraycopy(bytes, offset, memory, memorySize.get(), length);
        return memorySize.getAndAdd(length);
    }
    
    /**
     * The wrapper is set before the flag is raised, because take returns the wrapper as soon as it
     * sees either flag. Does not wait; callers follow with waitWrote.
     */
    protected void internalFlush(byte[] buffer, int offset, int length)
    {
        wrapper.set(buffer, offset, length);
        internalToFlush = true;
        signalFull();
    }
    
    // ------------------------------------------------------------------------------------//

    public void flush()
    {
        ReentrantLock putLock = this.putLock;
        putLock.lock();
        try
        {
            notification.flushMethod(Thread.currentThread().toString(), internalToFlush, externalToFlush);
            wrapper.set(memory, 0, memorySize.get());
            externalToFlush = true;
            signalFull();
        }
        finally
        {
            putLock.unlock();
        }
    }

    /**
     * Always returns the same shared wrapper object. Its content stays meaningful only until
     * release.
     */
    public ByteBufferWrapper take() throws InterruptedException 
    {
        ReentrantLock takeLock = this.takeLock;
        takeLock.lock();
        try
        {
            notification.takeMethod(Thread.currentThread().toString(), internalToFlush, externalToFlush);
            while(!externalToFlush && !internalToFlush)
            {
                full.await();
            }
        }
        finally
        {
            takeLock.unlock();
        }
        return wrapper;
    }

    public void release(ByteBufferWrapper wrapper) throws InterruptedException 
    {
        notification.releaseMethod(Thread.currentThread().toString(), internalToFlush, externalToFlush);
        wrapper.set(null, 0, 0);
        
        // Empties the memory buffer so the next put fills it from offset 0.
        memorySize.set(0);
        
        // When both flags are set, only the internal one is cleared. The external flag stays set,
        // so the next take returns at once.
        if(internalToFlush)
        {
            internalToFlush = false;
            signalWrote();
        }
        else if(externalToFlush)
        {
            signalNotFull();
        }
    }
}
