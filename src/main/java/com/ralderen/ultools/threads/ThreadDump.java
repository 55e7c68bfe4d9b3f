/*
 * Writes a text dump of the threads from Thread.getAllStackTraces to a writer: one header line per
 * thread, one line per stack frame, then a blank line.
 */
package com.ralderen.ultools.threads;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Writes the name, state and stack of every live thread.
 */
public class ThreadDump {

    private ThreadDump() {
    }

    public static void dump2Writer(Writer writer) throws IOException {
        // Lines end with the platform separator, not a fixed newline.
        String lineSeparator = System.getProperty("line.separator");
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            writer.write("\"" + thread.getName() + "\"" + (thread.isDaemon() ? " daemon" : "") + " prio="
                    + thread.getPriority() + " id=" + thread.getId() + " " + thread.getState() + lineSeparator);
            for (StackTraceElement element : entry.getValue()) {
                writer.write("\tat " + element + lineSeparator);
            }
            writer.write(lineSeparator);
        }
        // Flushed once at the end; the writer is not closed, so the caller still owns it.
        writer.flush();
    }
}
