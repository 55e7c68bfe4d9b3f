/*
 * Reads the processor model name and frequency in MHz once per JVM, choosing a source by operating
 * system: /proc/cpuinfo on Linux, kstat output on Solaris, and a reg query of the first
 * CentralProcessor key on Windows. Each parser fills a blank CpuInfo line by line, keeping only
 * the first value of each kind and stopping as soon as isValid sees both. Any failure is logged
 * and leaves a blank instance, so callers always get an object but must check for a null name and
 * a frequency of -1.
 */
package com.ralderen.ultools.sys;

import com.ralderen.ultools.log.LogFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuInfo implements ICpuInfo
{
    /**
     * null and -1 mean "not found"; isValid and the parsers test these sentinels.
     */
    String  modelName = null;
    int     frequency = -1;
    
    CpuInfo()
    {
    }
    
    public int getFrequency()
    {
        return frequency;
    }

    public String getModelName()
    {
        return modelName;
    }

    boolean isValid()
    {
        return frequency != -1 && modelName != null;
    }
    
    @Override
    public String toString()
    {
        return modelName == null ? "unknown" : modelName;
    }
    
    /**
     * The first call triggers SingletonHolder's static initializer, which the JVM runs once and
     * thread-safely; later calls return the same object.
     */
    public final static ICpuInfo getInstance()
    {
        return SingletonHolder.instance;
    }
    
    private static class SingletonHolder
    {
        public static final ICpuInfo instance;
        
        static
        {
            ICpuInfo theInstance = null;
            try
            {
                if (OSInfo.isLinux())
                    theInstance = parseLinuxCpuInfo();
                else if (OSInfo.isSolaris())
                    theInstance = parseSolarisCpuInfo();
                else if (OSInfo.isWindows())
                    theInstance = parseWindowsCpuInfo();
                else
                    LogFactory.getLog(CpuInfo.class).warn("Can't get CPU info for os.name = ", OSInfo.OS_NAME);
            }
            catch (SupportedProcessException t)
            {
                // Lack of memory to spawn the child is logged at debug level only; other failures,
                // including parse errors, are logged as warnings.
                LogFactory.getLog(CpuInfo.class).debug("Failed to get CPU information: ", t.getMessage());
            }
            catch (Throwable t)
            {
                LogFactory.getLog(CpuInfo.class).warn(t, "Failed to get CPU information: ");
            }
            // Unsupported systems and failed parses both end here with a blank CpuInfo rather than
            // null.
            instance = theInstance == null ? new CpuInfo() : theInstance;
        }
        
        private static ICpuInfo parseLinuxCpuInfo() throws Exception
        {
            CpuInfo result = new CpuInfo();
            // The reader is closed in the finally block even when parsing throws, for example a
            // NumberFormatException from a non-numeric MHz value, which the static initializer
            // then logs.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try
            {
                
                // vendor_id       : GenuineIntel
                // cpu family      : 6
                // model           : 15
                // model name      : Intel(R) Core(TM)2 CPU         6400  @ 2.13GHz
                // stepping        : 6
                // cpu MHz         : 2133.490
                // cache size      : 2048 KB
                String line;
                while((line = reader.readLine()) != null)
                {
                    int sep = line.indexOf(':');
                    // Skips lines with no colon or nothing after it.
                    if (sep != -1 && sep + 1 < line.length())
                    {
                        String name = line.substring(0, sep);
                        // Only the first occurrence counts, so with several processors the values
                        // come from the first one listed.
                        if (result.modelName == null && name.startsWith("model name"))
                            result.modelName = line.substring(sep + 1).trim();
                        else if (result.frequency == -1 && name.startsWith("cpu MHz"))
                        {
                            // Drops the fractional part without rounding: "cpu MHz : 2133.490"
                            // yields " 2133", trimmed to 2133.
                            int dot = line.lastIndexOf('.');
                            result.frequency = Integer.parseInt((dot == -1 ? line.substring(sep + 1) : line.substring(sep + 1, dot)).trim());
                        }
                        // Both values found, so the remaining processors' entries are not read.
                        if (result.isValid())
                            break;
                    }
                }
            }
            finally
            {
                reader.close();
            }
            return result;
        }
        
        private static ICpuInfo parseSolarisCpuInfo() throws Exception
        {
            final CpuInfo result = new CpuInfo();
            // matches() must cover the whole line; the leading \s* allows leading spaces.
            final Pattern modelNamePattern = Pattern.compile("\\s*brand\\s+(.+)$");
            final Pattern frequencyPattern = Pattern.compile("\\s*clock_MHz\\s+(\\d+)");
            Utils.executeProcess(new Utils.LineHandler()
            {
                public boolean handle(String line)
                {
                    Matcher modelNameMatcher;
                    Matcher frequencyMatcher;
                    if (result.modelName == null && (modelNameMatcher = modelNamePattern.matcher(line)).matches())
                        result.modelName = modelNameMatcher.group(1);
                    else if (result.frequency == -1 && (frequencyMatcher = frequencyPattern.matcher(line)).matches())
                        result.frequency = Integer.parseInt(frequencyMatcher.group(1));
                    // Returning true tells executeProcess to stop reading.
                    return result.isValid();
                }
            }, "kstat", "-m", "cpu_info");
            return result;
        }
        
        private static ICpuInfo parseWindowsCpuInfo() throws Exception
        {
            final CpuInfo result = new CpuInfo();
            final Pattern modelNamePattern = Pattern.compile("\\s*ProcessorNameString\\s+REG_SZ\\s+(.+)$");
            // reg query prints the DWORD in hex, e.g. "0x855", which base-16 parsing turns into
            // 2133 MHz.
            final Pattern frequencyPattern = Pattern.compile("\\s*~MHz.+REG_DWORD.+0x(.+)$");
            Utils.executeProcess(new Utils.LineHandler()
            {
                public boolean handle(String line)
                {
                    Matcher modelNameMatcher;
                    Matcher frequencyMatcher;
                    if (result.modelName == null && (modelNameMatcher = modelNamePattern.matcher(line)).matches())
                        result.modelName = modelNameMatcher.group(1);
                    else if (result.frequency == -1 && (frequencyMatcher = frequencyPattern.matcher(line)).matches())
                        result.frequency = Integer.parseInt(frequencyMatcher.group(1), 16);
                    return result.isValid();
                }
            }, "reg", "query", "HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0");
            return result;
        }
    }
    
    public static void main(String[] args)
    {
        System.out.println(getInstance());
    }
}
