/*
 * Concrete AsyncOutputStream backed by a MemoryBuffer, sized from explicit arguments or from the
 * "maxSize" and "maxRead" preferences.
 */
package com.ralderen.ultools.io.outputstream;

import java.io.OutputStream;
import java.util.prefs.Preferences;

/** Memory buffered asynchronous output stream, configurable through the use of 
 * the preferences API */
public class BackgroundBufferedOutputStreamConfRead extends AsyncOutputStream {

    public BackgroundBufferedOutputStreamConfRead(OutputStream out, int size, int timeout) {
        super(out, timeout);
        init(size, size);
    }

    public BackgroundBufferedOutputStreamConfRead(OutputStream out, Preferences pref) {
        super(out, pref);
        int maxSize = pref.getInt("maxSize", 1048576);
        int maxRead = pref.getInt("maxRead", maxSize);
        init(maxSize, maxRead);
    }

    private void init(int memSize, int maxRead) {
        // The buffer must exist before the thread starts, since run loops only while isOpen, which
        // needs a non-null buffer.
        this.buffer = new MemoryBuffer(memSize, maxRead);
        this.startFlushingThread();
    }
}
