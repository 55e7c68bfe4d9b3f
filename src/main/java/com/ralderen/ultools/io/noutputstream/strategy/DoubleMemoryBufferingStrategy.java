package com.ralderen.ultools.io.noutputstream.strategy;

import com.ralderen.ultools.io.noutputstream.BufferingStrategyNotification;
import com.ralderen.ultools.io.noutputstream.ByteBufferWrapper;
import com.ralderen.ultools.prefs.PreferencesHelper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Splits one capacity into two buffers: put fills memory while the consumer writes memory2. swap
 * exchanges them, so the current capacity alternates between the two sizes.
 */
public class DoubleMemoryBufferingStrategy extends AbstractBufferingStrategy
{
    private byte[] memory2;
    private volatile int capacity2;
    private final AtomicInteger memory2Size = new AtomicInteger(0);
    
    // ------------------------------------------------------------------------------------//

    public DoubleMemoryBufferingStrategy(int capacity1, double rate, BufferingStrategyNotification notification, double usageWarning)
    {
        // capacity1 1000, rate 0.3 and usageWarning 0.8 give buffers of 300 and 700, percent 80
        // and threshold 800. The second buffer takes the remainder, so truncation loses no byte of
        // capacity1.
        super((int)(capacity1 * rate), notification, PreferencesHelper.toPercent(usageWarning), (int)(capacity1 * usageWarning));
        this.capacity2 = capacity1 - this.capacity;
        this.memory2 = new byte[this.capacity2];
    }

    // ------------------------------------------------------------------------------------//
    
    public String toString()
    {
        return "DoubleMemoryBufferingStrategy: (" + this.capacity + ", " + this.capacity2 + ")";
    }

    /**
     * The caller holds putLock and must first make sure memory2 was released, otherwise the next
     * puts would overwrite bytes still being written.
     */
    private void swap()
    {
        // Swap memory and memory2 -- memorySize and memory2Size -- capacity and capacity2
        byte[] tmp = memory;
        memory = memory2;
        memory2 = tmp;
        
        int tmpSize = memorySize.get();
        memorySize.set(memory2Size.get());
        memory2Size.set(tmpSize);
        
        int tmpCapacity = capacity;
        capacity = capacity2;
        capacity2 = tmpCapacity;
    }
    
    // ------------------------------------------------------------------------------------//

    public void put(final byte[] bytes, int offset, int length) throws InterruptedException
    {
        // putLock is held for the whole call, including every wait for the consumer, so puts and
        // flushes are serialized and batches reach the consumer in call order.
        final ReentrantLock putLock = this.putLock;
        AtomicInteger memorySize = this.memorySize;
        AtomicInteger memory2Size = this.memory2Size;
        putLock.lock();
        try
        {
            notification.putMethod(Thread.currentThread().toString(), offset, length);
            try
            {
                while(externalToFlush)
                {
                    notFull.await();
                }
            }
            catch(InterruptedException ie)
            {
                notFull.signal(); // propagate to a non-interrupted thread
                throw ie;
            }
            
            // If we can't buffer because of object length, we flush synchronously
            if(length >= capacity + capacity2)
            {
                notification.writeMoreThanCapacity(length, capacity);
                
                // To keep an order, if something is in memory, we use it before.
                if(memorySize.get() != 0)
                {
                    // Waits for memory2 to be released. memory2Size is then 0, so the current
                    // buffer starts empty after the swap.
                    waitWrote();
                    
                    swap();
                    
                    internalFlush(memory2, 0, memory2Size.get());
                    waitWrote();
                }
                
                // A pending flush of memory2 must be released before the wrapper is reused
                waitWrote();
                
                // Write the object
                internalFlush(bytes, offset, length);
                
                // We don't return before we were authorized to write again
                waitWrote();
            }
            else // Attempt to buffer
            {
                notification.writeLessThanCapacity(length, capacity);
                
                // If there is a rest of the first buffer to fill
                if(memorySize.get() < capacity)
                {
                    // If all rest can be put in buffer in memory
                    if(length < capacity - memorySize.get())
                    {
                        notification.writeLessThanRemaining(offset, length, memorySize.get(), capacity);
                        int end = writeInMemory(bytes, offset, length);
                        // end is the size before the copy, so offset advances by the bytes just
                        // stored.
                        offset += memorySize.get() - end;
                        length = 0;
                    }
                    else // Write the rest of the first buffer
                    {
                        notification.writeMoreThanRemaining(offset, length, memorySize.get(), capacity);
                        int end = writeInMemory(bytes, offset, capacity - memorySize.get());
                        offset += memorySize.get() - end;
                        length -= memorySize.get() - end;
                    }
                }
                
                if(memorySize.get() == capacity)
                {
                    // A non-empty memory2 means its flush is not released yet, and swapping now
                    // would overwrite it.
                    if(memory2Size.get() != 0)
                    {
                        // Wait until the second buffer has been released
                        waitWrote();
                    }
                        
                    swap();

                    internalFlush(memory2, 0, memory2Size.get());
                }
                
                // Example: capacities 300 and 700, both empty, length 900. The first 300 bytes
                // fill the buffer and are flushed, the swap makes the current capacity 700, and
                // the other 600 bytes stay buffered without entering this loop.
                while(memorySize.get() + length >= capacity)
                {
                    notification.writeMoreThanRemaining(offset, length, memorySize.get(), capacity);
                    int end = writeInMemory(bytes, offset, capacity - memorySize.get());
                    offset += memorySize.get() - end;
                    length -= memorySize.get() - end;
                    waitWrote();

                    swap();
                    
                    internalFlush(memory2, 0, memory2Size.get());
                }
                
                notification.writeLessThanRemaining(offset, length, memorySize.get(), capacity);
                writeInMemory(bytes, offset, length);
            }
            
            // Counts both buffers, including the one the consumer may still be writing.
            if(memorySize.get() + memory2Size.get() >= threshold)
            {
                notification.warningUsage(usageWarning, threshold, memorySize.get() + memory2Size.get());
            }
            
            // Wakes another producer waiting in put; putLock is released right after.
            notFull.signal();
        }
        finally
        {
            putLock.unlock();
        }
    }
    
    /**
     * Waits for any internal flush, then hands the current buffer over as an external flush and
     * returns without waiting for the write. An empty buffer is still handed over, with length 0.
     * put blocks until release clears externalToFlush. While an external flush is still pending
     * nothing is handed over again: puts wait meanwhile, so the current buffer holds no new data.
     */
    @Override
    public void flush()
    {
        final ReentrantLock putLock = this.putLock;
        putLock.lock();
        try
        {
            notification.flushMethod(Thread.currentThread().toString(), internalToFlush, externalToFlush);
            try
            {
                waitWrote();
                
                if(externalToFlush)
                {
                    return;
                }
                
                swap();
                
                wrapper.set(memory2, 0, memory2Size.get());
                externalToFlush = true;
                signalFull();
            }
            catch(InterruptedException ie)
            {
                notFull.signal(); // propagate to a non-interrupted thread
                Thread.currentThread().interrupt(); // reinterrupt current thread
            }
        }
        finally
        {
            putLock.unlock();
        }
    }

    /**
     * Clears memory2Size rather than memorySize, because after a swap the batch held by the
     * consumer is always memory2.
     */
    @Override
    public void release(ByteBufferWrapper wrapper) throws InterruptedException 
    {
        notification.releaseMethod(Thread.currentThread().toString(), internalToFlush, externalToFlush);
        wrapper.set(null, 0, 0);
        memory2Size.set(0);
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
