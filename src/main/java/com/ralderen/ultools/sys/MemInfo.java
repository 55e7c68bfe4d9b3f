/*
 * Reports used and total physical memory and swap in bytes by running an OS-specific command and
 * parsing its output: free -b on Linux; pagesize, kstat and swap -l on Solaris; a generated
 * VBScript run by cscript on Windows. Each parser fills a blank MemInfo through a
 * Utils.LineHandler; where a tool reports free rather than used amounts, the free value is parked
 * in the used field and later replaced by total minus free. Unlike CpuInfo, getInstance takes a
 * fresh reading on every call, and any failure yields an instance whose fields stay at -1.
 */
package com.ralderen.ultools.sys;

import com.ralderen.ultools.data.UnitConverter;
import com.ralderen.ultools.log.LogFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemInfo implements IMemInfo
{

    /**
     * -1 marks a value not read; toString prints it as NA and isValid requires all four to differ
     * from it.
     */
    long    totalMemory = -1;
    long    usedMemory  = -1;
    long    totalSwap   = -1;
    long    usedSwap    = -1;

    MemInfo()
    {

    }

    public long getTotalMemory()
    {
        return totalMemory;
    }

    public long getTotalSwap()
    {
        return totalSwap;
    }

    public long getUsedMemory()
    {
        return usedMemory;
    }

    public long getUsedSwap()
    {
        return usedSwap;
    }

    boolean isValid()
    {
        return totalMemory != -1 && usedMemory != -1 && totalSwap != -1 && usedSwap != -1;
    }

    /**
     * Negative values print as "NA"; others are formatted by the size converter.
     */
    private static final String convert(long value)
    {
        return value < 0 ? "NA" : UnitConverter.getSizeConvertor().convert(value, true);
    }

    @Override
    public String toString()
    {
        return "Mem(" + convert(usedMemory) + "/" + convert(totalMemory) + ") Swap(" + convert(usedSwap) + "/"
                + convert(totalSwap) + ")";
    }

    /**
     * No caching: each call spawns the commands again, so the numbers reflect the moment of the
     * call.
     */
    public final static IMemInfo getInstance()
    {
        IMemInfo theInstance = null;
        try
        {
            if (OSInfo.isLinux())
                theInstance = parseLinuxMemInfo();
            else if (OSInfo.isSolaris())
                theInstance = parseSolarisMemInfo();
            else if (OSInfo.isWindows())
                theInstance = parseWindowsMemInfo();
            else
            {
                LogFactory.getLog(MemInfo.class).warn("Can't get Memory info for os.name = ", OSInfo.OS_NAME);
            }
        }
        catch (SupportedProcessException t)
        {
            LogFactory.getLog(MemInfo.class).debug("Failed to get Memory information: ", t.getMessage());
        }
        catch (Throwable t)
        {
            LogFactory.getLog(MemInfo.class).warn(t, "Failed to get Memory information: ");
        }
        return theInstance == null ? new MemInfo() : theInstance;
    }

    private static IMemInfo parseLinuxMemInfo() throws Exception
    {

        final MemInfo result = new MemInfo();
        // find() matches anywhere in the line; the first two numbers after "Mem:" are total and
        // used bytes, and the "-/+ buffers/cache" line matches neither pattern.
        final Pattern memoryPattern = Pattern.compile("Mem:\\s+(\\d+)\\s+(\\d+)");
        final Pattern swapPattern = Pattern.compile("Swap:\\s+(\\d+)\\s+(\\d+)");
        Utils.executeProcess(new Utils.LineHandler()
        {
            public boolean handle(String line)
            {
                Matcher memoryMatcher;
                Matcher swapMatcher;
                // total used free shared buffers cached
                // Mem: 8117192 8013872 103320 0 576932 5709420
                // -/+ buffers/cache: 1727520 6389672
                // Swap: 8177140 37808 8139332
                if (result.totalMemory == -1 && (memoryMatcher = memoryPattern.matcher(line)).find())
                {
                    result.totalMemory = Long.parseLong(memoryMatcher.group(1));
                    result.usedMemory = Long.parseLong(memoryMatcher.group(2));
                }
                else if (result.totalSwap == -1 && (swapMatcher = swapPattern.matcher(line)).find())
                {
                    result.totalSwap = Long.parseLong(swapMatcher.group(1));
                    result.usedSwap = Long.parseLong(swapMatcher.group(2));
                }
                // Stops reading once memory and swap have both been seen.
                return result.isValid();
            }
        }, "free", "-b");
        return result;
    }

    private static IMemInfo parseSolarisMemInfo() throws Exception
    {

        final MemInfo result = new MemInfo();
        final AtomicInteger pagesize = new AtomicInteger(0);

        Utils.executeProcess(new Utils.LineHandler()
        {
            public boolean handle(String line)
            {
                // The command prints one number, the page size in bytes; returning true stops
                // after that first line, and a non-numeric line throws out to getInstance.
                pagesize.set(Integer.parseInt(line));
                return true;
            }

        }, "pagesize");

        final Pattern totalMemoryPattern = Pattern.compile("unix:0:system_pages:physmem\\s+(\\d+)");
        final Pattern freeMemoryPattern = Pattern.compile("unix:0:system_pages:freemem\\s+(\\d+)");
        Utils.executeProcess(new Utils.LineHandler()
        {
            public boolean handle(String line)
            {
                Matcher totalMemoryMatcher;
                Matcher freeMemoryMatcher;
                if (result.totalMemory == -1 && (totalMemoryMatcher = totalMemoryPattern.matcher(line)).find())
                {
                    // kstat counts pages, so each count is multiplied by the page size; with
                    // 8192-byte pages, 1000 pages give 8192000 bytes.
                    result.totalMemory = Long.parseLong(totalMemoryMatcher.group(1)) * pagesize.get();
                }
                else if (result.usedMemory == -1 && (freeMemoryMatcher = freeMemoryPattern.matcher(line)).find())
                {
                    // Free pages land in usedMemory for now; the step after the command turns them
                    // into used bytes as total minus free.
                    result.usedMemory = Long.parseLong(freeMemoryMatcher.group(1)) * pagesize.get();
                }
                return result.isValid();
            }
        }, "kstat", "-p", "unix:0:system_pages:physmem", "unix:0:system_pages:freemem");

        // usedMemory holds the free memory here
        if (result.totalMemory != -1 && result.usedMemory != -1)
            result.usedMemory = result.totalMemory - result.usedMemory;

        // The last two numbers on each swap -l line are blocks and free blocks; the header has no
        // digits and is skipped.
        final Pattern swapPattern = Pattern.compile("(\\d+)\\s+(\\d+)$");
        Utils.executeProcess(new Utils.LineHandler()
        {
            public boolean handle(String line)
            {
                Matcher swapMatcher;
                // Totals start at 0 on the first line read, the header, so a listing with no
                // devices gives 0 rather than -1.
                if (result.totalSwap == -1)
                {
                    result.totalSwap = 0;
                    result.usedSwap = 0;
                }
                // swapfile dev swaplo blocks free
                // /dev/dsk/c1t0d0s1 136,193 32 2055168 1828768
                // /dev/dsk/c1t0d0s3 136,195 32 2055168 2048240
                if ((swapMatcher = swapPattern.matcher(line)).find())
                {
                    // Blocks are 512 bytes: 2055168 blocks give 1052246016 bytes and 1828768 free
                    // blocks give 936329216 bytes, leaving 115916800 used after the subtraction
                    // below.
                    result.totalSwap += 512 * Long.parseLong(swapMatcher.group(1));
                    result.usedSwap += 512 * Long.parseLong(swapMatcher.group(2));
                }
                // Always false so every device line is summed.
                return false;
            }
        }, "swap", "-l");

        // usedSwap holds the free swap here
        if (result.totalSwap != -1 && result.usedSwap != -1)
            result.usedSwap = result.totalSwap - result.usedSwap;

        return result;

    }

    private static IMemInfo parseWindowsMemInfo() throws Exception
    {
        // The query runs through a VBScript written to a temporary file, executed by cscript and
        // deleted in the finally block whether or not the run succeeds.
        final File tmpFile = File.createTempFile("meminfo", ".vbs");
        FileWriter w = new FileWriter(tmpFile);
        w.write("Option Explicit\n");
        w.write("Dim w,c,l\n");
        w.write("Set w = GetObject(\"winmgmts:{impersonationLevel=impersonate}!\\\\.\\root\\cimv2\")\n");
        w.write("Dim out\n");
        w.write("Set out = WScript.StdOut\n");
        w.write("Set l = w.ExecQuery (\"Select FreePhysicalMemory,TotalVirtualMemorySize,TotalVisibleMemorySize from Win32_OperatingSystem\")\n");
        w.write("For Each c in l\n");
        w.write("out.WriteLine \"FreePhysicalMemory: \" & c.FreePhysicalMemory\n");
        w.write("out.WriteLine \"TotalVirtualMemorySize: \" & c.TotalVirtualMemorySize\n");
        w.write("out.WriteLine \"TotalVisibleMemorySize: \" & c.TotalVisibleMemorySize\n");
        w.write("Next\n");
        w.write("WScript.Quit\n");
        w.close();
        final MemInfo result = new MemInfo();
        // WMI reports these sizes in kilobytes, hence the factor 1024 below; free physical memory
        // is parked in usedMemory.
        final Pattern freePhysicalMemoryPattern = Pattern.compile("FreePhysicalMemory: (\\d+)$");
        final Pattern totalVirtualMemorySize = Pattern.compile("TotalVirtualMemorySize: (\\d+)$");
        final Pattern totalVisibleMemorySize = Pattern.compile("TotalVisibleMemorySize: (\\d+)$");
        try
        {
            Utils.executeProcess(new Utils.LineHandler()
            {
                public boolean handle(String line)
                {
                    Matcher freePhysicalMatcher;
                    Matcher totalVirtualMatcher;
                    Matcher totalVisibleMatcher;
                    if (result.usedMemory == -1 && (freePhysicalMatcher = freePhysicalMemoryPattern.matcher(line)).find())
                        result.usedMemory = 1024 * Long.parseLong(freePhysicalMatcher.group(1));
                    else if (result.totalSwap == -1 && (totalVirtualMatcher = totalVirtualMemorySize.matcher(line)).find())
                        result.totalSwap = 1024 * Long.parseLong(totalVirtualMatcher.group(1));
                    else if (result.totalMemory == -1
                            && (totalVisibleMatcher = totalVisibleMemorySize.matcher(line)).find())
                        result.totalMemory = 1024 * Long.parseLong(totalVisibleMatcher.group(1));
                    // Returns false so all three lines are read, whatever their order.
                    return false;
                }
            }, "cscript", tmpFile.getAbsolutePath());
        }
        finally
        {
            tmpFile.delete();
        }

        // Turns the free value into used: with 8388608 KB visible and 2097152 KB free, used is
        // 6291456 KB, i.e. 6442450944 bytes.
        if (result.usedMemory >= 0 && result.totalMemory >= 0)
            result.usedMemory = result.totalMemory - result.usedMemory;
        // Swap is derived as total virtual size minus visible physical memory; usedSwap is not set
        // here and stays -1, shown as NA.
        if (result.totalSwap >= 0 && result.totalMemory >= 0)
            result.totalSwap -= result.totalMemory;

        return result;
    }

    public static void main(String[] args)
    {
        System.out.println(getInstance());
    }
}
