/*
 * Writes each buffering-strategy event as one line of text to a TraceFile, tagged with a fixed
 * source label. Every event is logged at DEBUG except the usage warning, which is logged at
 * WARNING. Each method only formats its arguments in the order it gets them and keeps no state
 * besides the label and the trace file.
 */
package com.ralderen.ultools.io.noutputstream.notification;

import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.io.noutputstream.BufferingStrategyNotification;

public class TraceFileBufferingStrategyNotification implements BufferingStrategyNotification
{
    /**
     * Receives every formatted line; it is set once in the constructor.
     */
    private final TraceFile traceFile;
    /**
     * Label passed to TraceFile.add with each line, naming where the events come from.
     */
    private final String from;
    
    public TraceFileBufferingStrategyNotification(String from, TraceFile traceFile)
    {
        this.from = from;
        this.traceFile = traceFile;
    }
    
    public void doubleBufferAvailable(int buffer1Size, int buffer1Capacity, int buffer2Size, int buffer2Capacity)
    {
        // Logs the size and then the capacity of each of the two memory buffers.
        traceFile.add(from, TraceFile.DEBUG, "buffer 1: (" + buffer1Size + ", " + buffer1Capacity + ", buffer2: (" + buffer2Size + ", " + buffer2Capacity + ")");
    }

    public void flushMethod(String threadName, boolean internalToFlush, boolean externalToFlush)
    {
        traceFile.add(from, TraceFile.DEBUG, threadName + " Flush method: (" + internalToFlush + ", " + externalToFlush + ")");
    }

    public void goDownInFile(int offset, int length, int fileStart, int fileEnd, int fileSize, int fileCapacity)
    {
        // Arguments are the slice being written, then the file ring's start and end positions, its
        // stored byte count and its capacity.
        traceFile.add(from, TraceFile.DEBUG, "Write in file (" + offset + " " + length + ") in buffer file (" + fileStart + "-> " + fileEnd + ", " + fileSize + " " + fileCapacity + ")");
    }

    public void goUpInMemory(int write, int fileStart, int fileEnd, int fileSize, int fileCapacity)
    {
        traceFile.add(from, TraceFile.DEBUG, "Read from file (" + write + ") in buffer file (" + fileStart + "-> " + fileEnd + ", " + fileSize + " " + fileCapacity + ")");
    }

    public void putMethod(String threadName, int offset, int length)
    {
        traceFile.add(from, TraceFile.DEBUG, threadName + " Put method: (" + offset + ", " + length + ")");
    }

    public void releaseMethod(String threadName, boolean internalToFlush, boolean externalToFlush)
    {
        traceFile.add(from, TraceFile.DEBUG, threadName + " Release method: (" + internalToFlush + ", " + externalToFlush + ")");
    }

    public void takeMethod(String threadName, boolean internalToFlush, boolean externalToFlush)
    {
        traceFile.add(from, TraceFile.DEBUG, threadName + " Take method: (" + internalToFlush + ", " + externalToFlush + ")");
    }

    public void writeLessThanCapacity(int length, int capacity)
    {
        // The leading empty string makes + build a String instead of adding the two ints; the
        // other size comparisons below use the same prefix for the same reason.
        traceFile.add(from, TraceFile.DEBUG, "" + length + " < " + capacity);
    }

    public void writeLessThanRemaining(int offset, int length, int size, int capacity)
    {
        traceFile.add(from, TraceFile.DEBUG, "" + offset + " (" + length + " < " + size + " <= " + capacity + ")");
    }

    public void writeMoreThanCapacity(int length, int capacity) 
    {
        traceFile.add(from, TraceFile.DEBUG, "" + length + " >= " + capacity);
    }

    public void writeMoreThanRemaining(int offset, int length, int size, int capacity)
    {
        traceFile.add(from, TraceFile.DEBUG, "" + offset + " (" + length + " >= " + size + " <= " + capacity + ")");
    }

    public void warningUsage(int usageWarning, int threshold, int used)
    {
        // usageWarning is printed with a percent sign, followed by the threshold and the number of
        // bytes in use.
        traceFile.add(from, TraceFile.WARNING, "" + usageWarning + "% buffer space used! (" + threshold + " <= " + used + ")");
    }
}
