/*
 * Read-only view of a processor's model name and frequency.
 */
package com.ralderen.ultools.sys;

public interface ICpuInfo
{
    String getModelName();
    int getFrequency();
}
