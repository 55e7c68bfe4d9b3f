/*
 * Contract for reading byte ranges at absolute file positions, then closing.
 */
package com.ralderen.ultools.io.outputstream;

import java.io.IOException;

public interface RandomFileInput {

    public boolean readFully(long pos, byte[] buf, int off, int len) throws IOException;

    public void close();
}
