package com.ralderen.ultools.log;

/**
 * Levels run from TRACE to ERROR. Only TRACE, DEBUG and INFO have an enabled check, so warn and
 * error calls cannot be guarded.
 */
public interface Log
{

    // TRACE level logger methods
    boolean isTraceEnabled();

    void trace(String message);

    void trace(Object... objects);

    void trace(Throwable throwable, Object... objects);

    // DEBUG level logger methods
    boolean isDebugEnabled();

    void debug(String message);

    void debug(Object... objects);

    void debug(Throwable throwable, Object... objects);

    // INFO level logger methods
    boolean isInfoEnabled();

    void info(String message);

    void info(Object... objects);

    void info(Throwable throwable, Object... objects);

    // WARN level logger methods
    void warn(String message);

    void warn(Object... objects);

    void warn(Throwable throwable, Object... objects);

    // ERROR level logger methods
    void error(String message);

    void error(Object... objects);

    void error(Throwable throwable, Object... objects);

}
