package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.prefs.PreferencesHelper;

import java.io.Closeable;
import java.io.IOException;

/**
 * <b>Do not extend this directly, use {@link AbstractSizedBuffer}, it is
 * imperative to call initialize.</b>
 * 
 * Abstract class that describe a Buffer. It provide getter / setter / utils
 * methods, concrete implementation has to provide a concrete writing and
 * reading mechanism (similar to {@link InputStream} / {@link OutputStream}).
 * 
 */
public abstract class SizedBuffer implements Closeable {

    /** Message used for exception if buffer is closed */
    public static final String EXCEPTION_BUFFER_CLOSED = "Buffer is closed";

    /** Message used in exception if buffer is full */
    public static final String EXCEPTION_BUFFER_FULL = "Maximum size reached for buffer.";

    /**
     * This member should never be used directly.
     * 
     * @see getMaxSize
     */
    protected int maxSize = 1048576;

    /**
     * This member should never be used directly.
     * 
     * @see getMaxRead
     */
    protected int maxRead = 5120;

    /** Current reading position (not confuse with high mark) > low mark */
    protected int readPosition = 0;

    /** Current writing position (not confuse with high mark) > low mark */
    protected int writePosition = 0;

    /** Lock object for synchronisation */
    protected final Object bufferLock = new Object();

    /** Internal buffer used for dequeuing objects */
    protected byte[] bufferOut = null;

    /** Constructor */
    protected SizedBuffer() {
    }

    /**
     * Constructor
     * 
     * @param maxSize
     *            The maximum buffer size
     * @param maxRead
     *            The maximum size returned (see {@link RandomAccessFile} to
     *            understand why this exists)
     */
    public SizedBuffer(int maxSize, int maxRead) {
        // Non-positive arguments fall back to the defaults: 1048576 bytes of size and 5120-byte
        // reads.
        setMaxRead(maxRead);
        setMaxSize(maxSize);
    }

    @Override
    public String toString() {
        return "size=" + getDisplaySize(getMaxSize()) + " read=" + getDisplaySize(getMaxRead());
    }

    /**
     * Get a display of the size
     * 
     * @param size
     *            The size
     * @return The displayed size
     */
    public static String getDisplaySize(int size) {
        return PreferencesHelper.getDisplaySize(size);
    }

    /** @return The maximum buffer size */
    public int getMaxSize() {
        return maxSize;
    }

    /** @return The maximum number of bytes that can be read */
    public int getMaxRead() {
        return maxRead;
    }

    /**
     * To set maximum size of the buffer
     * 
     * @param maxSize
     *            The maximum size
     */
    protected void setMaxSize(int maxSize) {
        this.maxSize = (maxSize <= 0 ? 1048576 : maxSize);
    }

    /**
     * To set maximum read that can be performed
     * 
     * @param maxRead
     *            The maximum read operation size
     */
    protected void setMaxRead(int maxRead) {
        this.maxRead = (maxRead <= 0 ? 5120 : maxRead);
        // bufferOut is reallocated on every call, discarding its content. Its length always equals
        // maxRead.
        this.bufferOut = new byte[this.maxRead];
    }

    /**
     * Physically cleanup resources, if overloaded, should also close parents
     * resources.
     * 
     * @throws IOException
     *             if error while closing streams / accessor
     */
    @Override
    public abstract void close() throws IOException;

    /**
     * @return true if there are more elements, false otherwise (closed buffer
     *         is protected by isOpen, not by this method!).
     */
    public final boolean hasMoreData() {
        // A closed buffer reports no data, because getBufferedDataSize returns 0 once closed.
        return getBufferedDataSize() > 0;
    }

    /**
     * Returned data, similar to inputStream.read(bufferOut[], pos, size) but
     * with some synchronization.<br />
     * <br />
     * An empty data.buffer means end of buffer or buffer closed
     * 
     * @return data read
     * @throws IOException
     *             if any error occurs with the underlying mechanism
     */
    public abstract ReadableBuffer readBytes() throws IOException;

    /**
     * To get a "isClosed" that truly tells us if buffer is still open.
     * 
     * @return true if buffer is still open.
     */
    public abstract boolean isOpen();

    /** To be called when starting a "blocking" method, throw exception otherwise */
    public final void ensureOpen() throws IOException {
        if (!isOpen()) {
            throw new IOException(EXCEPTION_BUFFER_CLOSED);
        }
    }

    /** Throws an exception if fewer than length bytes of space are available */
    public final void ensureSpaceAvailable(int length) throws IOException {
        // A closed buffer has 0 available, so any positive length throws the "full" message rather
        // than "closed". A length of 0 always passes.
        if (getAvailableSize() < length) {
            throw new IOException(EXCEPTION_BUFFER_FULL);
        }
    }

    /**
     * Write the thoses bytes in the buffer, after checking for maximum size
     * being reached<br />
     * 
     * @return bytes accepted in the queue
     * 
     * @throws IOException
     *             if an error occurs
     */
    public abstract int writeBytes(byte src[], int srcOffset, int srcLength) throws IOException;

    /**
     * Resets the positions and physically cleans the buffer once all written
     * data has been read
     */
    protected final void clean() throws IOException {
        synchronized (bufferLock) {
            ensureOpen();
            // Positions reset only once the reader has caught up with the writer, so unread data
            // is never dropped. With data pending, nothing changes.
            if (writePosition == readPosition) {
                writePosition = 0;
                readPosition = 0;
                physicallyClean();
            }
        }
    }

    /** Clean actions (remove data which have already been read) */
    protected abstract void physicallyClean() throws IOException;

    /**
     * Get the current available size for writing, if buffer is closed, this
     * must return 0.
     * 
     * @return The size of data that can be added immediately (0 if the buffer
     *         is full)
     */
    public int getAvailableSize() {
        if (!isOpen()) {
            return 0;
        }
        synchronized (bufferLock) {
            // Space counts from writePosition, so bytes already read still occupy space until
            // clean() resets both positions. Example: maxSize 1048576, 1000 written and read →
            // 1047576 available until clean, then 1048576.
            return maxSize - writePosition;
        }
    }

    /**
     * Used size, <b>MUST </b> not be redefined. Based on getAvailableSize.
     * 
     * @return used for <=> getMaxSize() - getAvailableSize();
     */
    public final int getUsedSize() {
        // A closed buffer reports used = maxSize, since its available size is 0.
        return getMaxSize() - getAvailableSize();
    }

    /**
     * @return the currently stored data size, if buffer is closed, this must
     *         return 0
     */
    public int getBufferedDataSize() {
        if (!isOpen()) {
            return 0;
        }
        synchronized (bufferLock) {
            // Unread bytes only. Example: 300 written, 120 read → 180.
            return writePosition - readPosition;
        }
    }
}
