/*
 * Checked exception for session failures. It carries an int code, normally one of the constants
 * below, that names the failure category, for example HEARTBEAT or PERSISTENCE. The no-argument
 * constructor leaves the code at 0, which equals TRANSPORT.
 */
package com.ralderen.ulfix;

public class SessionException extends Exception
{

    public final static int TRANSPORT = 0;
    public final static int FATAL = 1;
    public final static int LOWERMSGSEQNUM = 2;
    public final static int TIMEOUTPLUGINACCEPTOR = 3;
    public final static int CONNECTIONATTEMPTS = 4;
    public final static int BUFFERSIZE = 5;
    public final static int PERSISTENCE = 6;
    public final static int HEARTBEAT = 7;
    public final static int SYNCHRONIZATION = 8;
    public final static int LOGON = 9;
    
    /**
     * Defaults to 0 when no code is given.
     */
    private int code;

    public SessionException()
    {
        super();
    }

    public SessionException(int code, Throwable cause)
    {
        super(cause);
        this.code = code;
    }

    public SessionException(int code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public SessionException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    private static final long serialVersionUID = -7404676128074634006L;

}
