package com.ralderen.ultools.io.outputstream;

import java.io.IOException;

/**
 * Utility code used for exception handling.
 *
 */
public interface ExceptionHandler {
    /**
     * I/O failures have their own callback, separate from other exceptions.
     */
    public void onIOException(IOException ioe);

    public void onError(Exception e);
}
