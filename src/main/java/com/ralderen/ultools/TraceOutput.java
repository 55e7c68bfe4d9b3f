package com.ralderen.ultools;

import java.io.PrintStream;
import java.util.regex.Pattern;

/**
 * PrintStream that forwards console output to the shared TraceFile at a fixed level.
 */
public class TraceOutput extends PrintStream{

    static TraceFile traceFile;
    /**
     * Captured when the class loads, so stop() restores the streams that were in place then.
     */
    static PrintStream oldStdout=System.out;
    static PrintStream oldStderr=System.err;
    int level;

    /**
     * What Throwable.printStackTrace prints after the throwable itself: a "Caused by:" line, or a
     * frame, cause, "... n more" or suppressed line indented by tabs.
     */
    private static final Pattern STACK_TRACE_LINE=Pattern.compile("(?s)Caused by:.*|\t+(at|Caused by:|\\.\\.\\. |Suppressed:).*");

    public static boolean isStackTraceLine(String s){
        return s!=null && STACK_TRACE_LINE.matcher(s).matches();
    }

    TraceOutput(PrintStream ps,int level){
        super(ps);
        this.level=level;
    }

    public static void start(TraceFile tf){
        traceFile=tf;
        // Stdout is traced at level 4 and stderr at level 1.
        System.setOut(new TraceOutput(System.out,4));
        System.setErr(new TraceOutput(System.err,1)
                      {
                          public void println(String s)
                          {
                              // Stack-frame lines are dropped, because the whole Throwable is
                              // recorded via addException.
                              if(isStackTraceLine(s))
                                  return;
                              super.println(s);
                          }

                          public void println(Object x)
                          {
                              if(x instanceof Throwable)
                              {
                                  traceFile.addException("Exception",1,
                                                         "",(Throwable)x);
                                  return;
                              }
                              // Throwable.printStackTrace prints its frames through this
                              // method, so they go through the filter above.
                              println(String.valueOf(x));
                          }
                      });
    }

    public static void stop(){
        System.setOut(oldStdout);
        System.setErr(oldStderr);
    }

    /**
     * Each single byte becomes its own entry, holding the byte's numeric value.
     */
    public void write(int b){
        traceFile.add("System",level,"Output int : "+b);
    }

    /**
     * Writes made only of line ends, such as the separator println adds, are dropped.
     */
    public void write(byte[] buf, int off, int len){
        String s=new String(buf,off,len);
        if (!s.matches("[\r\n]*"))
            traceFile.add("System",level,s);
    }
}
