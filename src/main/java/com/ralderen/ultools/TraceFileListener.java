/*
 * Callback interface with one method taking a trace string.
 */
package com.ralderen.ultools;

public interface TraceFileListener
{
    public abstract void notifyTrace(String s);
}
