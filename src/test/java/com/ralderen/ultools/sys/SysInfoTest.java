/*
 * Compares CpuInfo and MemInfo with values read directly from /proc, including their main methods'
 * printed lines. It also checks that Utils.executeProcess stops reading once the line callback
 * returns true, drains a busy error stream, and reports a missing command. The Linux check runs
 * before every test.
 */
package com.ralderen.ultools.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** CPU and memory of this machine, checked against /proc. */
public class SysInfoTest {

    @Before
    public void linuxOnly() {
        // On other systems the tests are skipped, not failed.
        assumeTrue(OSInfo.isLinux());
    }

    /** First value of a "name : value" line of a /proc file. */
    private static String proc(String file, String name) throws IOException {
        // The first line starting with the name wins, and null is returned if none matches.
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.startsWith(name)) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return null;
    }

    @Test
    public void mainsPrintCpuAndMemory() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is captured while both mains print, then restored in the finally block.
        System.setOut(new PrintStream(out, true));
        try {
            CpuInfo.main(new String[0]);
            MemInfo.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String[] lines = out.toString().split("\\R");
        assertEquals(proc("/proc/cpuinfo", "model name"), lines[0]);
        assertTrue(lines[1], lines[1].matches("Mem\\([^/]+/[^/]+\\) Swap\\([^/]+/[^/]+\\)"));
    }

    @Test
    public void figuresMatchProc() throws Exception {
        String mhz = proc("/proc/cpuinfo", "cpu MHz");
        if (mhz != null) {
            // The cast truncates the reading, so "2893.9" is expected as 2893.
            assertEquals((int) Double.parseDouble(mhz), CpuInfo.getInstance().getFrequency());
        }
        IMemInfo mem = MemInfo.getInstance();
        // /proc/meminfo reports kB, as in "MemTotal: 16384 kB". The number before the first space
        // is multiplied by 1024 to give bytes.
        assertEquals(1024 * Long.parseLong(proc("/proc/meminfo", "MemTotal").split(" ")[0]), mem.getTotalMemory());
        assertTrue(mem.getUsedMemory() > 0 && mem.getUsedMemory() < mem.getTotalMemory());
        assertEquals(1024 * Long.parseLong(proc("/proc/meminfo", "SwapTotal").split(" ")[0]), mem.getTotalSwap());
        assertTrue(mem.getUsedSwap() >= 0 && mem.getUsedSwap() <= mem.getTotalSwap());
    }

    @Test(timeout = 30000)
    public void executeProcessStopsWhenHandled() throws Exception {
        final List<String> seen = new ArrayList<String>();
        // The callback returns true on "b", so reading stops there and "c" is never seen.
        Utils.executeProcess(line -> {
            seen.add(line);
            return line.equals("b");
        }, "printf", "a\\nb\\nc\\n");
        assertEquals(List.of("a", "b"), seen);
        // a child that fills its error pipe before writing stdout
        seen.clear();
        // The child writes 200000 bytes to stderr before any stdout. If stderr were not drained,
        // it could block, which the timeout would catch. The callback records each line and always
        // returns false.
        Utils.executeProcess(line -> seen.add(line) && false, "sh", "-c", "head -c 200000 /dev/zero >&2; echo done");
        assertEquals(List.of("done"), seen);
        try {
            Utils.executeProcess(line -> true, "no-such-command-h4b");
            fail();
        } catch (IOException expected) {
            // A command that cannot start gives a plain IOException, not a
            // SupportedProcessException.
            assertTrue(!(expected instanceof SupportedProcessException));
        }
    }
}
