package com.ralderen.ultools.io.outputstream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.prefs.Preferences;

/**
 * OutputStream that will keep all of its data in memory until too much
 * data arrives. In this case a temporary file is created and data starts
 * to be written in this file.
 *
 */
public class NewMemoryAndFileBufferOutputStream extends AsyncOutputStream {

  /**
	 * Constructor with preferences for buffer properties.
	 */
  public NewMemoryAndFileBufferOutputStream(OutputStream out, String sessionName, Preferences pref) throws IOException
  {
    super(out, pref);
    // Assigned before the flushing thread starts, so the thread always sees a buffer.
    this.buffer=new MemoryAndDiskBuffer(sessionName, pref);

    startFlushingThread();
  }

  /**
	 * Constructor with default buffer sizes, buffering into a unique file under the given path.
	 */
  public NewMemoryAndFileBufferOutputStream(OutputStream out, String name, String path) throws IOException {
    super(out, 1000);
    File bufferFile = MemoryAndDiskBuffer.createUniqueFile(name, path);
    this.buffer=new MemoryAndDiskBuffer(bufferFile);
    startFlushingThread();
  }

  public File getFile() {
  	// The cast holds because both constructors store a MemoryAndDiskBuffer.
  	return ((MemoryAndDiskBuffer)buffer).getBufferFile();
  }
}
