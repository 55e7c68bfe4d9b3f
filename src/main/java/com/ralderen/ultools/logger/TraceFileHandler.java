/*
 * Publishes java.util.logging records into a TraceFile. Each record's level is mapped to a trace
 * level, and the record is skipped if the trace has that level disabled. Otherwise it is formatted
 * briefly and added under the record's logger name. flush and close go straight to the trace.
 */
package com.ralderen.ultools.logger;

import com.ralderen.ultools.TraceFile;

import java.util.HashMap;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class TraceFileHandler extends Handler {
    /**
     * Several logging levels share a trace level: INFO and CONFIG map to 3, and FINE, FINER and
     * FINEST map to 4.
     */
    public static final HashMap<Level,Integer> LEVELMAP = new HashMap<Level,Integer>();
    static {
        LEVELMAP.put(Level.SEVERE, 1);
        LEVELMAP.put(Level.WARNING, 2);
        LEVELMAP.put(Level.INFO, 3);
        LEVELMAP.put(Level.CONFIG, 3);
        LEVELMAP.put(Level.FINE, 4);
        LEVELMAP.put(Level.FINER, 4);
        LEVELMAP.put(Level.FINEST, 4);
    }
    protected static final Formatter FORMATTER = new SimpleFormatter(true);
    protected final TraceFile trace;
    public TraceFileHandler(TraceFile trace) {
        this.trace = trace;
    }
    /**
     * A level missing from LEVELMAP, such as ALL or a custom level, takes the trace level of the
     * standard levels at or below its value.
     */
    static int getTraceLevel(Level level) {
        Integer traceLevel = LEVELMAP.get(level);
        if (traceLevel != null) {
            return traceLevel;
        }
        // Example: Level.ALL has value Integer.MIN_VALUE and falls through to DEBUG. A custom
        // level of 850, between INFO (800) and WARNING (900), maps to INFO.
        int value = level.intValue();
        return value >= Level.SEVERE.intValue() ? TraceFile.ERROR : value >= Level.WARNING.intValue() ? TraceFile.WARNING
                : value >= Level.CONFIG.intValue() ? TraceFile.INFO : TraceFile.DEBUG;
    }
    @Override
    public void publish(LogRecord record) {
        int level = getTraceLevel(record.getLevel());
        if (trace.isLevelEnabled(level)) {
            trace.add(record.getLoggerName(),level,FORMATTER.format(record));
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

}
