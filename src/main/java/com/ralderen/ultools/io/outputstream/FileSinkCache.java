package com.ralderen.ultools.io.outputstream;

import java.io.IOException;

/**
 * Sink that also keeps its most recent bytes in memory, readable by file position.
 */
public interface FileSinkCache extends FileSink {

    void cacheSkip(long n);

    void cacheWrite(byte b[], int off, int len);

    /**
     * Copy len bytes of the cache starting at the file position fileOffsetBegin into dest at off
     * @return false if the data is no longer in the cache
     */
    @Deprecated
    boolean cacheRead(long fileOffsetBegin, byte[] dest, int off, int len);

    /**
     * Read len bytes of the cache starting at the file position fileOffsetBegin and pass them to the handler
     * @return false if the data is no longer in the cache
     */
    boolean cacheRead(long fileOffsetBegin, int len, CacheReadHandler handler) throws IOException;

    /**
     * Callback to handle the reading on the cache
     */
    public interface CacheReadHandler{
        /**
         * srcBuffer may be the sink's internal buffer. Read the expected length from start, and
         * only during this call.
         */
        void read(byte[] srcBuffer, int start) throws IOException;
    }


}
