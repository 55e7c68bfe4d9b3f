/*
 * SizedBuffer that keeps queued bytes in a file through a RandomAccessFile, using the
 * writePosition and readPosition offsets of the base class. Writes append at writePosition after
 * ensureSpaceAvailable; readBytes copies up to maxRead bytes from readPosition into bufferOut and
 * returns them wrapped in a ReadableBuffer. Offsets change only under bufferLock, and closing
 * resets both, closes the file and deletes it.
 */
package com.ralderen.ultools.io.outputstream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBuffer extends SizedBuffer {
    private RandomAccessFile    randomAccessFile;
    private File                file;

    public FileBuffer(File file, int maxSize, int maxRead) throws IOException {
        super(maxSize, maxRead);
        this.init(file);
    }

    @Override
    public String toString() {
        return "Disk (" + super.toString() + " file=" + file + ")";
    }

    public File getFile() {
        return this.file;
    }

    private void init(File file) throws IOException {
        this.file = file;
        // Deleting any existing file first makes the buffer start empty.
        this.file.delete(); // start from an empty file
        this.randomAccessFile = new RandomAccessFile(this.file, "rw");
    }

    @Override
    public void close() throws IOException {
        synchronized ( this.bufferLock ) {
        	if (this.isOpen() )
	        {
	        	this.writePosition = 0;
	        	this.readPosition = 0;
	            this.randomAccessFile.close();
	        	this.randomAccessFile = null;
	            this.file.delete();
	        }
        }
    }

    public boolean isOpen() {
        return (this.randomAccessFile != null && this.bufferOut != null);
    }

    public ReadableBuffer readBytes() throws IOException {
        int sizeToRead = -1;
        synchronized ( this.bufferLock ) {
        	this.ensureOpen();
            // writePosition 0 means nothing is queued; when both offsets meet, all written bytes
            // were read, so clean is called and an empty block is returned.
            if ( this.writePosition == 0 ) {
                return new ReadableBuffer(this.bufferOut, 0);
            }
            else if ( this.writePosition == this.readPosition ) {
                this.clean();
                return new ReadableBuffer(this.bufferOut, 0);
            }
            else {
                sizeToRead = this.writePosition - this.readPosition;
                // Example: with maxRead 5120 and 8000 bytes pending, this call reads 5120 and the
                // next reads 2880.
                if ( sizeToRead > this.maxRead ) {
                    sizeToRead = this.maxRead;
                }
                this.randomAccessFile.seek(this.readPosition);
                // The count actually read replaces the requested one and advances readPosition.
                sizeToRead = this.randomAccessFile.read(this.bufferOut, 0, sizeToRead);
                if ( this.readPosition >= 0 ) {
                    this.readPosition += sizeToRead;
                }
            }
        }
        this.clean();
        return new ReadableBuffer(this.bufferOut, sizeToRead);
    }

    public int writeBytes(byte[] data, int off, int length) throws IOException {
        synchronized ( this.bufferLock ) {
            this.ensureSpaceAvailable(length);
            this.randomAccessFile.seek(this.writePosition );
            this.randomAccessFile.write(data, off, length);
            this.writePosition += length;
        }
        return length;
    }

    protected void physicallyClean() throws IOException {
        this.randomAccessFile.setLength(0);
    }
}
