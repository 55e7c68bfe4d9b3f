/*
 * IOException for a process that failed to start, keeping the original cause.
 */
package com.ralderen.ultools.sys;

import java.io.IOException;

class SupportedProcessException extends IOException
{
    public SupportedProcessException(String message, IOException e)
    {
        super(message);
        initCause(e);
    }
}
