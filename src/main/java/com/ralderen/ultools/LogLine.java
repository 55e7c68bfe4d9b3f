/*
 * Immutable record of one log entry: a header, a numeric level and a message.
 */
package com.ralderen.ultools;

public class LogLine {

    private String header;
    private int    level;
    private String message;

    public LogLine(String header, int level, String message) {
        this.header = header;
        this.level = level;
        this.message = message;
    }

    public LogLine(LogLine hd) {
        this.header = hd.header;
        this.level = hd.level;
        this.message = hd.message;
    }

    public String getHeader() {
        return header;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    /**
     * For header App, level 3 and message ok, this gives [App] <3> ok.
     */
    public String toString() {
        return "[" + header + "] <" + level + "> " + message;
    }
}
