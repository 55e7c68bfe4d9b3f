package com.ralderen.ultools.io.outputstream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.prefs.Preferences;

/**
 * OutputStream that will keep all of its data in memory until too much
 * data arrives. In this case a temporary file is created and data starts
 * to be written in this file.
 *
 */
public class MemoryAndFileBufferOutputStream extends FilterOutputStream implements Runnable {

	/**
	 * Writes go into this buffer. The flushing thread copies them to out.
	 */
	private MemoryAndDiskBuffer memoryAndDiskBuffer = null;

	private final Object flush_lock = new Object();
	private boolean mustFlush = false;
	private Thread flushingThread = null;

	/** Used to give each buffer file a unique name. */
	private static long counter = 0;
	private File buffer_file = null;

  public MemoryAndFileBufferOutputStream(OutputStream _os, String __name, Preferences prefs) throws IOException
  {
    super(_os);

    // The result is unused. MemoryAndDiskBuffer picks its own name when __name is null.
    buid_name(__name);

    memoryAndDiskBuffer=new MemoryAndDiskBuffer(__name, prefs);

    startFlushingThread();
  }

	public MemoryAndFileBufferOutputStream(OutputStream _os, String __name, String __path) throws IOException {
		super(_os);

		String path = __path;
		if (path==null)
			path = ".//data//";

		String name = buid_name(__name);
		// Uses this class's own counter, separate from the one in MemoryAndDiskBuffer. Any
		// existing file is deleted first.
		buffer_file = new File(path, name+"_"+nextCounter()+".ods");
		buffer_file.delete();
		memoryAndDiskBuffer = new MemoryAndDiskBuffer(buffer_file);

		startFlushingThread();
	}

	private static synchronized long nextCounter() {
		return counter++;
	}

	private String buid_name(String __name) {
		String name = __name;
		if (name == null)
			name = String.valueOf(System.currentTimeMillis());
		return name;
	}

	private void startFlushingThread() {
		flushingThread = new Thread(this);
		flushingThread.start();
	}

	@Override
  public String toString() {
		return "MemoryAndFileOS, " + (memoryAndDiskBuffer==null?"(not set)":memoryAndDiskBuffer.toString());
	}

	public void run() {
		// Ends only once softClose has set out to null.
		while ( out != null ) {
			try {
				// Attente d'appel explicite a flush?
				synchronized (flush_lock) {
					// A flush requested while flushAll was running sets mustFlush, so the next
					// pass flushes without waiting.
					if (!mustFlush)
						flush_lock.wait(); // !!!!! on peut se reveiller immediatement !!!!
					else
						mustFlush = false;
				}
				flushAll();
			} catch (InterruptedException ie) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

@Override
  public void flush() throws IOException {
		synchronized (flush_lock) {
			mustFlush = true;
			flush_lock.notify();
		}
	}

	private synchronized void flushAll() {
		try {
			// Drains until the buffer reports no more data.
			do {
				ReadableBuffer buffer = memoryAndDiskBuffer.readBytes();
				if (buffer!=null && out != null && buffer.getSize()>0) {
					out.write(buffer.getByteBuffer(), 0, buffer.getSize());
				}
			} while (memoryAndDiskBuffer.hasMoreData());
			if (out != null)
				out.flush();
		} catch (IOException ioe) {
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Any failure to buffer closes the stream. The exception is not passed to the caller.
		try {
			memoryAndDiskBuffer.writeBytes(b, off, len);
		} catch (Exception e) {
			softClose();
		}
	}

	private void softClose() {
		try {
			// Ici, on est dans le cas ou l'on a ferme le out brutalement.
			if (out != null) {
				try {
					out.close();
				} catch (IOException oe) {
					// Goes on, so that the buffer is still released.
				}
				out = null;
			}

			// On n'a plus besoin de memoryAndFileBuffer
			memoryAndDiskBuffer.close();
			// On supprime le fichier car il ne sert plus
			if (buffer_file != null)
				buffer_file.delete();
		} catch (IOException ce) {
			// Dans tous les cas, on est en erreur.
		}
	}

@Override
  public synchronized void close() throws IOException {
		// Writes what is still buffered before closing
		flushAll();

		// Puis on ferme
		softClose();

		flush();
	}

	@Override
	public void write(int b) throws IOException {
		// Goes through the buffer like the other writes, so the byte keeps its place
		write(new byte[] { (byte) b }, 0, 1);
	}

@Override
  public void write(byte[] __data) throws IOException {
		write(__data, 0, __data.length);
	}

	/**
	 * Demo: 20 threads each write 1024 random bytes 500 times, 10,240,000 bytes in total.
	 */
	public static void main(String[] args) {
		try {
			Random random = new Random(System.currentTimeMillis());

			int size = 1024;
			final byte[] values = new byte[size];
			random.nextBytes(values);

			final MemoryAndFileBufferOutputStream buffer = new MemoryAndFileBufferOutputStream(
					new BufferedOutputStream(OutputStream.nullOutputStream()), "buffer", ".//data//");
			Thread[] writers = new Thread[20];
			for (int j = 0; j < 20; j++) {
				writers[j] = new Thread() {
					@Override
          public void run() {
						try {
							for (int i = 0; i < 500; i++) {
								buffer.write(values);
								buffer.flush();
							}
						} catch (Exception excp) {
							excp.printStackTrace();
						}
					}
				};
				writers[j].start();
			}
			for (Thread writer : writers)
				writer.join();
			buffer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
