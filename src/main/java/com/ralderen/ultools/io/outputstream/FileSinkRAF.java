/*
 * Writes bytes through a RandomAccessFile at its file pointer and returns, for each write, the
 * value a position counter had before the write; the counter starts at the file's length. Data
 * writes run under the object's monitor, share that counter with getFilePos, and throw IOException
 * after close. The flush methods, run, start and setExceptionHandler do nothing.
 */
package com.ralderen.ultools.io.outputstream;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSinkRAF implements Runnable, FileSink
{
    private final RandomAccessFile out;

    private volatile boolean       isClosed = false;

    private long                   current;

    public FileSinkRAF(RandomAccessFile os) throws IOException
    {
       out=os;
       current=os.getChannel().size();
    }

    public void start()
    {
    }

    @Override
    public String toString()
    {
        return "FileRAFOutputStream";
    }

    public void run()
    {
    }

    public synchronized void close()
    {
        // The flag is set before closing, so later writes fail in ensureOpen. A failure to close
        // is dropped.
        isClosed = true;
        try
        {
            out.close();
        }
        catch (IOException e)
        {
        }
    }

    private void ensureOpen() throws IOException
    {
        if (isClosed)
        {
            throw new IOException("Stream closed");
        }
    }

    public synchronized long getFilePos()
    {
        return current;
    }

    public long writePos(byte[] buffer, int off, int len) throws IOException
    {
        return writePosFlushedDirect(buffer, off, len); // Enforce flush
    }

    /* (non-Javadoc)
     * @see com.ralderen.ultools.io.outputstream.FileSink#writePosFlushed(byte[], int, int)
     */
    public long writePosFlushed(byte[] buffer, int off, int len) throws IOException
    {
    	// Both single-buffer entry points go through writePosFlushedDirect, so they report
    	// positions and check for closing in the same way.
    	return writePosFlushedDirect(buffer, off, len);
    }

    /* (non-Javadoc)
     * @see com.ralderen.ultools.io.outputstream.FileSink#writePosFlushed(byte[], byte[], int, int)
     */
    public synchronized long writePosFlushed(byte[] header,byte[] buffer, int off, int len) throws IOException
    {
        ensureOpen();
        out.write(header,0,header.length);
        out.write(buffer, off, len);

        long old=current;
        // At 100, with an 8-byte header and len 20, this returns 100 and moves current to 128.
        current+=header.length+len;
        return old;
    }

    /* (non-Javadoc)
     * @see com.ralderen.ultools.io.outputstream.FileSink#writePosFlushedDirect(byte[], int, int)
     */
    public synchronized long writePosFlushedDirect(byte[] buffer, int off, int len)
            throws IOException
    {
    	// No descriptor sync follows, unlike the FileOutputStream sink. The value returned is
    	// current before len is added.
    	ensureOpen();
        out.write(buffer, off, len);

        long old=current;
        current+=len;
        return old;
    }

    public void forceFlush()
    {
    }

    public void flush()
    {
    }

    public void forceFlushPos(long pos)
    {
    }

    public long writePosFlushed(char[] buffer, int off, int len) throws IOException
    {
        throw new UnsupportedOperationException();        
    }

    public void setExceptionHandler(ExceptionHandler exHandler)
    {
    }
}
