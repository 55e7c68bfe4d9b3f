/*
 * Implements each BufferingStrategyNotification callback as an empty method, so a strategy given
 * this notification produces no trace, warning or usage output at all.
 */
package com.ralderen.ultools.io.noutputstream.notification;

import com.ralderen.ultools.io.noutputstream.BufferingStrategyNotification;

public class DummyBufferingStrategyNotification implements
        BufferingStrategyNotification {

    /**
     * Even the usage warning is ignored here, unlike the logging and printing variants, which
     * report it.
     */
    @Override
    public void warningUsage(final int usageWarning, final int sizeBuffer, final int totUsed) {}

    /**
     * Put, take, flush and release reports carry a tid and two flags that this class never reads.
     */
    @Override
    public void putMethod(final String tid, final int off, final int len) {}

    @Override
    public void takeMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush) {}

    @Override
    public void flushMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush) {}

    @Override
    public void releaseMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush) {}

    /**
     * The four write callbacks likewise drop their len, off, remaining and capacity values.
     */
    @Override
    public void writeMoreThanCapacity(final int len, final int capacity) {}

    @Override
    public void writeLessThanCapacity(final int len, final int capacity) {}

    @Override
    public void writeMoreThanRemaining(final int off, final int len, final int remaining, final int capacity) {}

    @Override
    public void writeLessThanRemaining(final int off, final int len, final int remaining, final int capacity) {}

    /**
     * Double-buffer and memory/file movement reports are dropped as well.
     */
    @Override
    public void doubleBufferAvailable(final int size1, final int remaining1, final int size2, final int remaining2) {}

    @Override
    public void goUpInMemory(final int len, final int start, final int end, final int size, final int remaining) {}

    @Override
    public void goDownInFile(final int off, final int len, final int start, final int end, final int size, final int remaining) {}

    /**
     * A notification that does not send any message. 
     */
    public DummyBufferingStrategyNotification() {
    }

}
