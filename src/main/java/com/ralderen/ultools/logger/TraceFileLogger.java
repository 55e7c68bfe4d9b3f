/*
 * A Logger whose only handler writes to a TraceFile under the fixed from label rather than the
 * logger name. It uses the same level mapping and brief formatting as TraceFileHandler.
 */
package com.ralderen.ultools.logger;

import com.ralderen.ultools.TraceFile;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class TraceFileLogger extends Logger {
    protected static final Formatter FORMATTER = new SimpleFormatter(true);
    public TraceFileLogger(String name,final String from,final TraceFile trace) {
        super(name,null);
        addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                int level = TraceFileHandler.getTraceLevel(record.getLevel());
                if (trace.isLevelEnabled(level)) {
                    trace.add(from,level,FORMATTER.format(record));
                }
            }

            @Override
            public void flush() {
                trace.flush();
            }

            @Override
            public void close() throws SecurityException {
                trace.closeLogFile();
            }
        });
        // Records stop here instead of also reaching parent handlers.
        setUseParentHandlers(false);
        // The logger level is set once, from the most detailed level the trace has enabled at
        // construction. With only level 2 enabled it becomes WARNING, so INFO records are dropped
        // before they reach the handler.
        if (trace.isLevelEnabled(4)) {
            setLevel(Level.FINEST);
        }
        else if (trace.isLevelEnabled(3)) {
            setLevel(Level.CONFIG);
        }
        else if (trace.isLevelEnabled(2)) {
            setLevel(Level.WARNING);
        }
        else if (trace.isLevelEnabled(1)) {
            setLevel(Level.SEVERE);
        }
        else {
            setLevel(Level.OFF);
        }
    }

}
