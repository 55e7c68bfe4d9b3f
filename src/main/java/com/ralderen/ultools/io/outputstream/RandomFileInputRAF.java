package com.ralderen.ultools.io.outputstream;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads are synchronized because seek and read share the file's single pointer.
 */
public class RandomFileInputRAF implements RandomFileInput {
    private final RandomAccessFile raf;
    
    public RandomFileInputRAF(RandomAccessFile raf) {
        this.raf = raf;
    }
    
    public void close()
    {
        try {
            // close never throws; an IOException from the file is dropped.
            raf.close();
        } catch (IOException e) {
            // Ignored
        }
    }

    public synchronized boolean readFully(long pos, byte[] buf, int off, int len) throws IOException
    {
        // A range past the current length gets one retry after forcing pending writes to disk. If
        // it is still too short, the result is false with no seek.
        if( pos + len > raf.length() )
        { // readFully would interpret as EOF but maybe because the other side does not flush translation
            raf.getChannel().force(false); // force rewrite : flush the disk write
            if( pos + len > raf.length() )
            {
                return false; // Fails after second test 
            }
        }
        try {
            raf.seek(pos);
            raf.readFully(buf, off, len);
            return true;
        } catch (EOFException e) {
            return false;
        }
    }
}
