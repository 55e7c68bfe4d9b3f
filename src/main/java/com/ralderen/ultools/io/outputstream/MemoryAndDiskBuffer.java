package com.ralderen.ultools.io.outputstream;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;
import com.ralderen.ultools.prefs.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

/**
 * Implementation of a buffer that will store its data in
 * memory unless it becomes to important.
 *
 */
public class MemoryAndDiskBuffer extends SizedBuffer {

	// Exceptions
	public static final String EXCEPTION_BUFFER_WRITE_FAILED = "Could not write into the buffer.";

	// Members
	private FileBuffer diskBuffer = null;
	private MemoryBuffer memoryBuffer = null;

	private boolean diskUsed = false;
	
	/**
	 * Uses path ".//data//" when the path is null or blank, and current millis when the name is
	 * null. A counter is appended, so "s1" gives s1_0.ods and then s1_1.ods.
	 */
	public static File createUniqueFile(final String name, final String path) {
        final String _path = path!=null && path.trim().length()>0 ? path : ".//data//";
        final String _name = name == null ? String.valueOf(System.currentTimeMillis()) : name;
        final long id;
        synchronized (MemoryAndDiskBuffer.class) {
            id = counter++;
        }
        return new File(_path, _name + "_" + id + ".ods");		
	}

	private static volatile long counter = 0;
	private static final Log logger = LogFactory.getLog(MemoryAndDiskBuffer.class);

  public MemoryAndDiskBuffer(String sessionName, Preferences pref) throws IOException
  {
    // The defaults are 52428800 bytes (50 MiB) on disk, 5120-byte disk reads and 1048576 bytes (1
    // MiB) in memory. Memory reads default to the whole memory size.
    int maxSize = PreferencesHelper.getSize(pref, "maxSize", 52428800);
    int maxRead = PreferencesHelper.getSize(pref, "maxRead", 5120);
    int maxMemSize = PreferencesHelper.getSize(pref, "maxMemSize", 1048576);
    int maxMemRead = PreferencesHelper.getSize(pref, "maxMemRead", maxMemSize);
    String path = pref.get("path", ".//data//");
    init(createUniqueFile(sessionName, path), maxMemSize, maxMemRead, maxSize, maxRead);
  }

	public MemoryAndDiskBuffer(File file) throws IOException {
		init(file, 1048576, 1048576, 52428800, 5120);
	}

	@Override
  public String toString() {
		if (memoryBuffer==null || diskBuffer==null)
			return "(not set)";
		else
			return memoryBuffer + "," + diskBuffer;
	}

	private void init(File file, int maxMemSize, int maxMemRead, int maxSize, int maxRead) throws IOException {
		diskBuffer = new FileBuffer(file, maxSize, maxRead);
		memoryBuffer = new MemoryBuffer(maxMemSize, maxMemRead);
	}

	@Override
  public int getMaxSize() {
		// Capacity is memory plus disk.
		return diskBuffer.getMaxSize()+memoryBuffer.getMaxSize();
	}

	@Override
  public int getMaxRead() {
		// The larger of the two read limits.
		return memoryBuffer.getMaxRead()>diskBuffer.getMaxRead() ? memoryBuffer.getMaxRead() : diskBuffer.getMaxRead();
	}

	public File getBufferFile() {
		return diskBuffer.getFile();
	}

	@Override
	public int writeBytes(byte[] data, int off, int length) throws IOException
  {
	  int sizeWritten = 0;
		synchronized (bufferLock) {
			ensureOpen();

			// C'est le fichier qui pourrait ne pas etre vide
			// On ecrit donc d'abord dans la memoire si le fichier est vide
			if (!diskBuffer.hasMoreData()) {
				// Memory is only used while the disk holds no unread data. Once spilling starts,
				// new bytes stay on disk until it drains, which keeps the data in write order.
				if (diskUsed) {
					diskUsed = false;
					logger.info("End of disk buffer usage for : ", diskBuffer.getFile().getName());
				}
				int available = memoryBuffer.getAvailableSize();
				// Fills what memory can take. With 300 bytes free and 1000 to write, 300 go to
				// memory and the other 700 go to disk.
				int copyToMem= length < available ? length : available;
				sizeWritten = memoryBuffer.writeBytes(data, off, copyToMem);
			}

			// On ecrit la suite dans le fichier si nous n'avons pas tout ecris
			// dans la memoire
			if (sizeWritten < length) {
				if (!diskUsed) {
					diskUsed = true;
					logger.info("Start of disk buffer usage for : ", diskBuffer.getFile().getName());
				}
				sizeWritten += diskBuffer.writeBytes(data, off+sizeWritten, length-sizeWritten);
			}

			// Si on a quand meme rien ecrit
			if (sizeWritten == 0)
				throw new IOException(EXCEPTION_BUFFER_WRITE_FAILED);
		}
		return sizeWritten;
	}

	@Override
	public ReadableBuffer readBytes() throws IOException {
		// On commence a lire dans la memory Buffer, puis dans le
		// file

		// Si on n'a plus de donnees, on ne fait rien
		ReadableBuffer readableBuffer = null;
		if (!hasMoreData())
    {
      return readableBuffer;
    }
		
		try
    {
      // An IOException from memory is treated as no data, and the read falls back to disk.
      readableBuffer = memoryBuffer.readBytes();
    } 
    catch (IOException e)
    {
      //do nothing
    }

		// Si le readablebuffer se vide, on lit aussi
		if (readableBuffer==null) {
			readableBuffer = diskBuffer.readBytes();
		}

    return readableBuffer;
	}

	@Override
  public boolean isOpen() {
		return diskBuffer != null && memoryBuffer != null && diskBuffer.isOpen() && memoryBuffer.isOpen();
	}

	@Override
  public int getAvailableSize() {
		// Free memory counts only while the disk is not in use, matching the rule in writeBytes.
		return diskBuffer.getAvailableSize() + (diskUsed?0:memoryBuffer.getAvailableSize());
	}

	@Override
	public int getBufferedDataSize() {
		return (null != memoryBuffer ? memoryBuffer.getBufferedDataSize() : 0) + (null != diskBuffer ? diskBuffer.getBufferedDataSize() : 0);
	}

	@Override
	public void close() throws IOException {
		writePosition = 0;
		readPosition = 0;
		diskBuffer.close();
		memoryBuffer.close();
	}

	@Override
	protected void physicallyClean() throws IOException {
		diskBuffer.clean();
		memoryBuffer.clean();
	}

}
