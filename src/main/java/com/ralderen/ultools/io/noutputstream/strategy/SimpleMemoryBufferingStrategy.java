/*
 * Buffers written bytes in a single memory array and hands it to a consumer, through the base
 * class's take and release, each time it fills. Every hand-off is synchronous: internalFlush marks
 * the array pending and waitWrote blocks until release clears the mark and zeroes memorySize, so
 * the array can then be refilled from index 0. An object at least as large as the buffer is passed
 * straight to the consumer, after whatever is already buffered. Puts also wait while an external
 * flush from the base flush is pending.
 */
package com.ralderen.ultools.io.noutputstream.strategy;

import com.ralderen.ultools.io.noutputstream.BufferingStrategyNotification;
import com.ralderen.ultools.prefs.PreferencesHelper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class SimpleMemoryBufferingStrategy extends AbstractBufferingStrategy
{
    public SimpleMemoryBufferingStrategy(int capacity, BufferingStrategyNotification notification, double usageWarning)
    {
        // The threshold is usageWarning taken as a fraction of capacity; for example, 1000 at 0.75
        // gives 750.
        super(capacity, notification, PreferencesHelper.toPercent(usageWarning), (int)(capacity*usageWarning));
    }
    
    // ------------------------------------------------------------------------------------//
    
    public String toString()
    {
        return "SimpleMemoryBufferingStrategy: (" + this.capacity + ")";
    }

    // ------------------------------------------------------------------------------------//

    public void put(final byte[] bytes, int offset, int length) throws InterruptedException
    {
        final ReentrantLock putLock = this.putLock;
        AtomicInteger memorySize = this.memorySize;
        putLock.lock();
        try
        {
            notification.putMethod(Thread.currentThread().toString(), offset, length);
            try
            {
                // Blocks while an external flush is pending; signalNotFull clears the flag and
                // wakes one put.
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
            if(length >= capacity)
            {
                // Even when memory is empty it is still handed over, with length 0, before the
                // large object goes out.
                notification.writeMoreThanCapacity(length, capacity);
                
                // To keep an order, if something is pending, we flush
                internalFlush(memory, 0, memorySize.get());
                // Waits for release to zero memorySize, so the buffered bytes go out before the
                // large object.
                waitWrote();

                // Write the object
                internalFlush(bytes, offset, length);
                
                // We don't return before we were authorized to write again
                waitWrote();
            }
            else // Attempt to buffer
            {
                notification.writeLessThanCapacity(length, capacity);
                
                // If buffer will be full
                if(memorySize.get() + length >= capacity)
                {
                    notification.writeMoreThanRemaining(offset, length, memorySize.get(), capacity);
                    int end = writeInMemory(bytes, offset, capacity - memorySize.get());
                    // After this write memorySize equals capacity, so capacity - end is the count
                    // copied. For example, with capacity 100, 70 buffered and 50 to put, 30 are
                    // copied, the buffer is written out, and the other 20 start a fresh buffer.
                    offset += capacity - end;
                    length -= capacity - end;
                    internalFlush(memory, 0, memorySize.get());
                    waitWrote();
                }
                
                // Left over bytes fit because each is below capacity; if the buffer had been
                // filled exactly, length is 0 here and nothing is copied.
                notification.writeLessThanRemaining(offset, length, memorySize.get(), capacity);
                writeInMemory(bytes, offset, length);
            }
            
            // Only bytes still buffered after this put count toward the warning.
            if(memorySize.get() >= threshold)
            {
                notification.warningUsage(usageWarning, threshold, memorySize.get());
            }
            
            // Wakes one other waiting put, so a signal taken by this thread is passed on.
            notFull.signal();
        }
        finally
        {
            putLock.unlock();
        }
    }
}
