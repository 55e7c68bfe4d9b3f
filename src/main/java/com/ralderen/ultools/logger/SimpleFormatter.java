/*
 * Formats logging records as one-line text. Full mode starts with a timestamp taken at formatting
 * time, the calling thread's hash code, the logger name and the level, and ends with a line
 * separator. Brief mode keeps only the message and any exception. appendException flattens a
 * throwable's frames and cause chain onto the same line, folding frames shared with the enclosing
 * trace into a "... N more" count.
 */
package com.ralderen.ultools.logger;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

public class SimpleFormatter extends Formatter
{
	private String lineSeparator = System.getProperty("line.separator");
	/**
	 * Matches a run of CR/LF characters with the spaces around it, so a multi-line exception
	 * message collapses to one space: "bad \n value" becomes "bad value".
	 */
	private static final Pattern NEW_LINES = Pattern.compile(" *[\\r\\n]+ *");

	private DecimalFormat df2 = new DecimalFormat("00");
	private DecimalFormat df3 = new DecimalFormat("000");
	/**
	 * Zero-padded strings are built once in the constructor, so format only indexes arrays. 0-59
	 * covers month, day, hour, minute and second; 0-999 covers milliseconds.
	 */
	private final String[] table2Dec = new String[60];
	private final String[] table3Dec = new String[1000];

	private GregorianCalendar calendar				= new GregorianCalendar();
	
	private final boolean brief;
   
	public SimpleFormatter()
	{
		this(false);
	}
	public SimpleFormatter(boolean brief)
	{
		super();
		this.brief = brief;
		
		for(int i = 0; i < table2Dec.length; i++) {
			table2Dec[i] = df2.format(i);
		}
		for(int i = 0; i < table3Dec.length; i++) {
			table3Dec[i] = df3.format(i);
		}
	}

    public String format(LogRecord record)
    {
    	Throwable thrown = record.getThrown();
    	// A brief record without a throwable returns just the formatted message, with no line
    	// separator.
    	if (brief && thrown == null)
    		return formatMessage(record);
    	
    	StringBuilder sb = new StringBuilder();
    	if (!brief) {
	    	// The calendar is one shared field, so setting the time and reading its fields must
	    	// not interleave with another thread's call.
	    	synchronized(calendar) {
		    	calendar.setTimeInMillis(System.currentTimeMillis());
				
		    	sb.append(calendar.get(Calendar.YEAR));
				sb.append('-');
	        	sb.append(table2Dec[calendar.get(Calendar.MONTH) + 1]);
				sb.append('-');
				sb.append(table2Dec[calendar.get(Calendar.DAY_OF_MONTH)]);
				sb.append(' ');
				sb.append(table2Dec[calendar.get(Calendar.HOUR_OF_DAY)]);
				sb.append(':');
				sb.append(table2Dec[calendar.get(Calendar.MINUTE)]);
				sb.append(':');
				sb.append(table2Dec[calendar.get(Calendar.SECOND)]);
				sb.append('.');
				sb.append(table3Dec[calendar.get(Calendar.MILLISECOND)]);
	    	}
			
			sb.append(' ');
			sb.append('[');
			sb.append(Thread.currentThread().hashCode());
			sb.append(']');
			sb.append(' ');
	    	
	        sb.append('[');
	        sb.append(record.getLoggerName());
	        sb.append(']');
			sb.append(' ');
			sb.append('(');
			sb.append(record.getLevel().getName());
			sb.append(')');
			sb.append(' ');
    	} 
		
        String message = formatMessage(record);
		StringBuilder b = sb.append(message);
		
		appendException(b, thrown);
		if (!brief)
			sb.append(lineSeparator);
		return sb.toString();
    }
    
	public static StringBuilder appendException(StringBuilder sb, Throwable thrown)
	{
		if (thrown != null) {
			String cn = thrown.getClass().getName();
			String msg = thrown.getLocalizedMessage();
			if (msg != null)
				msg = NEW_LINES.matcher(msg).replaceAll(" ");

			// The class name and the message are each skipped when the text already holds them,
			// for example when the log message quotes the exception.
			if (sb.indexOf(cn) == -1) {
				sep(sb);
				sb.append(cn);
			}
			if (msg != null && sb.indexOf(msg) == -1) {
				sb.append(':');
				sep(sb);
				sb.append(msg);
			}
			sep(sb);
			sb.append("caught here:");
			try {
				StackTraceElement[] ste = thrown.getStackTrace();
				for (int i = 0; i < ste.length; i++) {
					sb.append(' ');
					sb.append(ste[i].toString());
				}
				appendCause(sb, thrown.getCause(), ste);
			}
			catch (Exception ex) {
			}
		}
		return sb;
	}
	
	private static void sep(StringBuilder sb)
	{
		if (sb.length() == 0)
			return;
		if (sb.charAt(sb.length() - 1) == ' ')
			return;
		sb.append(' ');
	}
	private static void appendCause(StringBuilder sb, Throwable cause, StackTraceElement[] trace)
	{
		if (cause != null) {
			StackTraceElement[] causedTrace = cause.getStackTrace();
			// Example: the trace has 5 frames and the cause has 4, with the last 3 equal. m ends
			// at 1 and n at 0, so one cause frame is printed, followed by "... 3 more".
			int m = trace.length-1;
			int n = causedTrace.length-1;
			while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
				m--; n--;
			}
			int framesInCommon = trace.length - 1 - m;

			sep(sb);
			sb.append("Caused by: ");
			sb.append(cause);
			for (int i=0; i <= n; i++) {
				sb.append(' ');
				sb.append(causedTrace[i].toString());
			}
			if (framesInCommon != 0) {
				sb.append("... ");
				sb.append(framesInCommon);
				sb.append(" more");
			}
			
			appendCause(sb, cause.getCause(), causedTrace);
		}
	}
}
