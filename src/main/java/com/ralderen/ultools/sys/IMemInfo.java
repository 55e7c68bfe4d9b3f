/*
 * Read-only view of used and total physical memory and swap.
 */
package com.ralderen.ultools.sys;

public interface IMemInfo
{
    long getUsedMemory();
    long getTotalMemory();
    long getUsedSwap();
    long getTotalSwap();
}
