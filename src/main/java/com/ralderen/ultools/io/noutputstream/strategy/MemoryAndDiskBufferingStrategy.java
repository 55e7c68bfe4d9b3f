/*
 * Buffers written bytes in a memory array backed by a circular region of a RandomAccessFile, and
 * hands them to a consumer through the base class's take and release. While the file is empty,
 * bytes fill memory; once memory has been handed off, new bytes go into the file, and chunks are
 * read back from the file into memory to be handed on. Each hand-off is synchronous: internalFlush
 * marks the buffer pending and waitWrote blocks until the consumer's release clears the mark and
 * zeroes memorySize. Memory is always written out before the file, and the file is drained from
 * start to end, so bytes leave in the order they were put. Anything at least as large as memory
 * and file together is passed to the consumer directly, after both are emptied.
 */
package com.ralderen.ultools.io.noutputstream.strategy;

import com.ralderen.ultools.io.noutputstream.BufferingStrategyNotification;
import com.ralderen.ultools.prefs.PreferencesHelper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class MemoryAndDiskBufferingStrategy extends AbstractBufferingStrategy
{
    /**
     * Size of the circular file region; start and end wrap back to 0 when they reach it.
     */
    private final int fileCapacity;
    private final RandomAccessFile file;
    /**
     * Bytes currently stored in the file, between start and end; it goes up in writeInFile and
     * down in readFromFile.
     */
    private final AtomicInteger fileSize = new AtomicInteger(0);
    /**
     * Read position of the oldest byte stored in the file.
     */
    private volatile int start = 0;
    /**
     * Write position where the next byte goes in the file.
     */
    private volatile int end = 0;
    private final String fileName;
    
    // ------------------------------------------------------------------------------------//

    public MemoryAndDiskBufferingStrategy(int memoryCapacity, String fileName, int fileCapacity, BufferingStrategyNotification notification, double usageWarning) throws IOException
    {
        // The threshold is usageWarning taken as a fraction of memory plus file capacity; for
        // example, 1000 and 9000 at 0.8 give 8000.
        super(memoryCapacity, notification, PreferencesHelper.toPercent(usageWarning), (int)((memoryCapacity + fileCapacity)*usageWarning));
        this.fileName = fileName;
        this.file = new RandomAccessFile(fileName, "rw");
        this.file.setLength(this.capacity);
        this.fileCapacity = fileCapacity;
    }
    
    // ------------------------------------------------------------------------------------//
    
    public String toString()
    {
        return "MemoryAndDiskBufferingStrategy: (" + this.capacity + ", " + this.fileName + ", " + this.fileCapacity + ")";
    }
    
    /**
     * Appends length bytes at end. When start <= end and the bytes reach the end of the region,
     * the part up to fileCapacity is written first, then end wraps to 0 and the rest is written
     * there. For example, with capacity 100, start 20, end 90 and 30 bytes, 10 bytes go at 90..99,
     * then 20 at 0..19, leaving end at 20.
     */
    private int writeInFile(byte[] bytes, int offset, int length) throws IOException
    {
        file.seek(end);
        // From here on the local end shadows the field, so the write position is this.end; the
        // local keeps fileSize from before the write, and callers take fileSize.get() minus it as
        // the count written.
        int end = fileSize.getAndAdd(length);
        int write = 0;
        if(start <= this.end && length >= fileCapacity - this.end)
        {
            file.write(bytes, offset, fileCapacity - this.end);
            write = fileCapacity - this.end;
            length -= write;
            offset += write;
            this.end = 0;
            file.seek(this.end);
        }
        
        file.write(bytes, offset, length);
        this.end += length;
        
        return end;
    }
    
    /**
     * Takes length bytes from start and lowers fileSize by that amount before reading. When end <=
     * start and the read reaches the end of the region, the tail is read first and start wraps to
     * 0. For example, with capacity 100, start 90, end 20 and 25 bytes, 10 are read from 90..99,
     * then 15 from 0, leaving start at 15.
     */
    private int readFromFile(byte[] bytes, int offset, int length) throws IOException
    {
        file.seek(start);
        int read = 0;
        fileSize.getAndAdd(-length);
        int read2 = 0;
        if(end <= start && length >= fileCapacity - start)
        {
            read2 = file.read(bytes, offset, fileCapacity - start);
            read += read2;
            length -= read2;
            offset += read2;
            start = 0;
            file.seek(start);
        }
        
        read2 = file.read(bytes, offset, length);
        read += read2;
        
        start += read2;
        
        return read;
    }
    
    private boolean isEmpty()
    {
        return fileSize.get() == 0;
    }
    
    private boolean isFull()
    {
        return fileSize.get() == fileCapacity;
    }
    
    // ------------------------------------------------------------------------------------//

    public void put(final byte[] bytes, int offset, int length) throws InterruptedException
    {
        final ReentrantLock putLock = this.putLock;
        AtomicInteger memorySize = this.memorySize;
        AtomicInteger fileSize = this.fileSize;
        putLock.lock();
        try
        {
            notification.putMethod(Thread.currentThread().toString(), offset, length);
            try
            {
                // Puts wait while the file has no space left or an external flush is pending;
                // release and other puts signal notFull.
                while(isFull() || externalToFlush)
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
            if(length >= fileCapacity + capacity)
            {
                // An object this large cannot be buffered, so whatever is buffered is written out
                // first, and the object then goes straight to the consumer.
                notification.writeMoreThanCapacity(length, fileCapacity + capacity);
                
                // To keep an order, if something is in memory, we use it before.
                if(memorySize.get() != 0)
                {
                    // Memory holds bytes older than the file, so it goes first; release zeroes
                    // memorySize before waitWrote returns.
                    internalFlush(memory, 0, memorySize.get());
                    waitWrote();
                }
                
                // To keep an order, if something is on disk, we put it in memory before
                while(!isEmpty())
                {
                    notification.goUpInMemory(0, start, end, fileSize.get(), fileCapacity);
                    // Each chunk is the smaller of the memory capacity and what the file holds, so
                    // a read never overruns the memory array.
                    int write = capacity, write2 = 0;
                    if(fileSize.get() < capacity)
                        write = fileSize.get();
                    
                    try
                    {
                        write2 = readFromFile(memory, 0, write);
                    }
                    catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    }
                    notification.goUpInMemory(write2, start, end, fileSize.get(), fileCapacity);
                    // memorySize is set to the bytes actually read, so the flush hands over
                    // exactly those bytes.
                    memorySize.set(write2);
                    internalFlush(memory, 0, memorySize.get());
                    waitWrote();
                }
                
                // Write the object
                internalFlush(bytes, offset, length);
                
                // We don't return before we were authorized to write again
                waitWrote();
            }
            else // Attempt to buffer
            {
                // Logged capacity is memory plus file, the same limit the size test above uses.
                notification.writeLessThanCapacity(length, fileCapacity + capacity);
                
                // If there is a rest of the first buffer to fill
                if(memorySize.get() < capacity && isEmpty())
                {
                    // If all rest can be put in buffer in memory
                    if(length < capacity - memorySize.get())
                    {
                        notification.writeLessThanRemaining(offset, length, memorySize.get(), capacity);
                        // writeInMemory returns the size from before the write, so
                        // memorySize.get() - end is the number of bytes copied.
                        int end = writeInMemory(bytes, offset, length);
                        offset += memorySize.get() - end;
                        length = 0;
                    }
                    else // Write the rest of the first buffer
                    {
                        notification.writeMoreThanRemaining(offset, length, memorySize.get(), capacity);
                        int end = writeInMemory(bytes, offset, capacity - memorySize.get());
                        offset += memorySize.get() - end;
                        length -= memorySize.get() - end;
                        // Memory is now exactly full and is written out at once; the remaining
                        // bytes then go to the file, since memory is only refilled from the file.
                        internalFlush(memory, 0, memorySize.get());
                        waitWrote();
                    }
                }
                else if(memorySize.get() == 0 && !isFull())
                {
                    notification.goUpInMemory(0, start, end, fileSize.get(), fileCapacity);
                    int write = capacity, write2 = 0;
                    if(fileSize.get() < capacity)
                        write = fileSize.get();
                    
                    try
                    {
                        write2 = readFromFile(memory, 0, write);
                    }
                    catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    }
                    notification.goUpInMemory(write2, start, end, fileSize.get(), fileCapacity);
                    memorySize.set(write2);
                    internalFlush(memory, 0, memorySize.get());
                    waitWrote();
                }
                
                // While the remaining bytes would fill the file, the file is topped up to exactly
                // fileCapacity, and then one chunk is moved up to memory and written out. For
                // example, with file capacity 100 holding 80, memory capacity 40 and 50 bytes to
                // put, 20 fill the file, 40 are flushed (leaving 60), and the last 30 are appended
                // after the loop, leaving 90.
                while(fileSize.get() + length >= fileCapacity)
                {
                    try
                    {
                        notification.goDownInFile(offset, length, start, end, fileSize.get(), fileCapacity);
                        int end = writeInFile(bytes, offset, fileCapacity - fileSize.get());
                        notification.goDownInFile(offset, length, start, this.end, fileSize.get(), fileCapacity);
                        offset += fileSize.get() - end;
                        length -= fileSize.get() - end;
                    }
                    catch (IOException e)
                    {
                        // File errors reach the caller as an InterruptedException that carries
                        // only the I/O message.
                        throw new InterruptedException(e.getMessage());
                    }
                    notification.goUpInMemory(0, start, end, fileSize.get(), fileCapacity);
                    // The memory array is refilled only after any pending internal flush has been
                    // released, so the consumer is never handed an array that is being
                    // overwritten.
                    waitWrote();

                    int write = capacity, write2 = 0;
                    if(fileSize.get() < capacity)
                        write = fileSize.get();
                    
                    try
                    {
                        write2 = readFromFile(memory, 0, write);
                    }
                    catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    }
                    notification.goUpInMemory(write2, start, end, fileSize.get(), fileCapacity);
                    memorySize.set(write2);
                    
                    internalFlush(memory, 0, memorySize.get());
                    waitWrote();
                }
                
                // What is left is smaller than the free file space and is appended behind the
                // older data.
                if(length > 0)
                {
                    try
                    {
                        notification.goDownInFile(offset, length, start, end, fileSize.get(), fileCapacity);
                        writeInFile(bytes, offset, length);
                        notification.goDownInFile(offset, length, start, end, fileSize.get(), fileCapacity);
                    }
                    catch (IOException e)
                    {
                        throw new InterruptedException(e.getMessage());
                    }
                }
            }
            
            // Usage counts memory and file bytes together against the threshold derived in the
            // constructor.
            if(fileSize.get() + memorySize.get() >= threshold)
            {
                notification.warningUsage(usageWarning, threshold, memorySize.get() + fileSize.get());
            }
            
            // Wakes another waiting put, because one signal from release or a put lets only one
            // waiter continue.
            notFull.signal();
        }
        finally
        {
            putLock.unlock();
        }
    }
    
    /**
     * Waits for any internal flush, writes the memory part (older than the file), then drains the
     * whole file through memory one chunk at a time, each written and released before the next.
     * externalToFlush is never set here.
     */
    @Override
    public void flush()
    {
        final ReentrantLock putLock = this.putLock;
        AtomicInteger fileSize = this.fileSize;
        AtomicInteger memorySize = this.memorySize;
        putLock.lock();
        try
        {
            notification.flushMethod(Thread.currentThread().toString(), internalToFlush, externalToFlush);
            try
            {
                // Lets any hand-off already in progress finish, so memory and the wrapper are free
                // before they are reused.
                waitWrote();
                
                if(memorySize.get() != 0)
                {
                    internalFlush(memory, 0, memorySize.get());
                    waitWrote();
                }
                
                while(!isEmpty())
                {
                    notification.goUpInMemory(0, start, end, fileSize.get(), fileCapacity);
                    int write = capacity;
                    if(fileSize.get() < capacity)
                        write = fileSize.get();
                    
                    int write2 = 0;
                    try
                    {
                        write2 = readFromFile(memory, 0, write);
                    }
                    catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    }
                    notification.goUpInMemory(write2, start, end, fileSize.get(), fileCapacity);
                    memorySize.set(write2);
                    internalFlush(memory, 0, memorySize.get());
                    waitWrote();
                }
            }
            catch(InterruptedException ie)
            {
                // On interrupt the flush stops partway, and the interrupt flag is set again for
                // the caller.
                notFull.signal(); // propagate to a non-interrupted thread
                Thread.currentThread().interrupt(); // reinterrupt current thread
            }
        }
        finally
        {
            putLock.unlock();
        }
    }
}
