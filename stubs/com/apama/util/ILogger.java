/*
 * Stand-in for the logger interface of the commercial Apama product, which no package registry
 * serves: the methods that the project's ApamaSurrogateLog implements.
 */
package com.apama.util;

public interface ILogger {
    void crit(String message);

    void crit(String message, Throwable throwable);

    boolean critEnabled();

    void debug(String message);

    void debug(String message, Throwable throwable);

    boolean debugEnabled();

    void error(String message);

    void error(String message, Throwable throwable);

    boolean errorEnabled();

    void fatal(String message);

    void fatal(String message, Throwable throwable);

    boolean fatalEnabled();

    void force(String message);

    void force(String message, Throwable throwable);

    boolean forceEnabled();

    void info(String message);

    void info(String message, Throwable throwable);

    boolean infoEnabled();

    void setThreshold(String threshold);

    void warn(String message);

    void warn(String message, Throwable throwable);

    boolean warnEnabled();
}
