/*
 * Appends bytes through a FileOutputStream and returns, for each write, the position where it
 * began, taken from a counter that starts at the file's length. Byte writes run under the object's
 * monitor, share that counter with getFilePos, and throw IOException after close.
 * writePosFlushedDirect and forceFlushPos also sync the descriptor to the device.
 */
package com.ralderen.ultools.io.outputstream;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileSinkFOS implements FileSink
{
    private final FileOutputStream out;

    private volatile boolean       isClosed = false;

    private long                   current;

    private ExceptionHandler  exceptionHandler;

    public FileSinkFOS(FileOutputStream os) throws IOException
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
        return "FileFOSOutputStream";
    }

    public synchronized void close()
    {
        // The flag is set before the stream is closed, so any later write fails in ensureOpen with
        // "Stream closed". A failure to close is dropped.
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
        return writePosFlushed(buffer, off, len); // Enforce flush
    }

    /* (non-Javadoc)
     * @see com.ralderen.ultools.io.outputstream.FileSink#writePosFlushed(byte[], int, int)
     */
    public synchronized long writePosFlushed(byte[] buffer, int off, int len) throws IOException
    {
        ensureOpen();
        out.write(buffer, off, len);

        // The method returns the offset before this write: with current at 100 and len 20, it
        // returns 100 and leaves current at 120.
        long old=current;
        current+=len;
        return old;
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
        // The header and the slice are counted together: at 100, with an 8-byte header and len 20,
        // this returns 100 and moves current to 128.
        current+=header.length+len;
        return old;
    }

    /* (non-Javadoc)
     * @see com.ralderen.ultools.io.outputstream.FileSink#writePosFlushedDirect(byte[], int, int)
     */
    public synchronized long writePosFlushedDirect(byte[] buffer, int off, int len)
            throws IOException
    {
        long old = writePosFlushed(buffer, off, len);
        out.getFD().sync();
        return old;
    }

    public void flush()
    {
    }

    /**
     * pos is not used. The sync covers every byte written so far, and a failure goes to the
     * exception handler if one is set; otherwise it is dropped.
     */
    public void forceFlushPos(long pos)
    {
        try
        {
            out.getFD().sync();
        }
        catch (Exception e)
        {
            if(exceptionHandler!=null)
                exceptionHandler.onError(e);
        }        
    }

    public long writePosFlushed(char[] buffer, int off, int len)
    {
        throw new UnsupportedOperationException();        
    }

    public void setExceptionHandler(ExceptionHandler exHandler)
    {
        exceptionHandler=exHandler;
    }
}
