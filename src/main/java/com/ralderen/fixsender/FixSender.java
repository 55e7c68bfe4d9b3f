/*
 * Starts the application. The constructor loads fixsender.ini, prepares the logs directory and
 * trace file, reads login and password, initialises a FixSenderSession and then shows the
 * FixSenderGui. messageReceived, messageSent and the connection state setters forward to the GUI,
 * while onLogon, onConnected and onDisconnected only write trace lines. Outgoing text becomes a
 * Message through createMessage before sendMessage hands it to the session.
 */
package com.ralderen.fixsender;

import com.ralderen.ulfix.Message;
import com.ralderen.ulfix.Tag;
import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.TraceFile;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class FixSender
{
    /**
     * Static but assigned only in the constructor, so trace works only after a FixSender has been
     * built.
     */
    private static TraceFile _trace_file;

    private FixSenderSession _session;
    private InitFile _init_file;
    private FixSenderGui _sender_gui;
    private Hashtable _messages;
    private int _count;
    private String _user_name;
    private String _password;
    /**
     * Static and recreated by each constructor. createMessage and isHeaderOrTrailerTag read it, so
     * both need a FixSender to have been built first.
     */
    private static Vector _header_trailer_vector_list;

    /**
     * Field separator, compared with each char in createMessage together with '|'.
     */
    public final static byte SOH = 0x01;

    private static final String VERSION = "(c) 2001-2011 Acme Software. FixSender. Release 1.11.";

    public FixSender()
    {
        System.out.println(VERSION);

        _session = new FixSenderSession();
        _init_file = new InitFile("fixsender.ini");
        _header_trailer_vector_list = new Vector();
        fillHeaderTrailerVector();

        File logsDirectory = new File("logs");

        // The directory is created before TraceFile is pointed at it.
        if (!logsDirectory.exists())
            logsDirectory.mkdir();

        _trace_file = new TraceFile("logs");

        _trace_file.add("Fixsender", TraceFile.INFO, VERSION);
        _trace_file.setOnScreen(true);

        _user_name = _init_file.getPropertyString("session", "login");
        _password = _init_file.getPropertyString("session", "password");
        _messages = new Hashtable();

        _count = 0;

        // A failing session init is only printed, and the GUI still opens afterwards.
        try
        {
            _session.init(this, "FixSender", _init_file);
        }
        catch(Exception excp)
        {
            excp.printStackTrace();
        }

        _sender_gui = new FixSenderGui(this, _init_file);
        _sender_gui.setVisible(true);
    }

    public FixSenderSession getFixSession()
    {
        return _session;
    }

    public Hashtable getMessages()
    {
        return _messages;
    }

    public void messageReceived(String __message)
    {
        _sender_gui.notifyReceivedMessage(__message);
    }

    public void messageSent(String __message)
    {
        _sender_gui.notifyMessageSent(__message);
    }

    /**
     * Splits tag=value pairs on SOH or '|'. For "35=D|11=A1|54=1", 35 goes to setMsgType and 11
     * goes into body at the first two separators. The final 54=1 has no separator after it and is
     * stored by the block after the loop. A non-numeric tag, including the empty one from two
     * adjacent separators, makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static Message createMessage(String __fix_message)
    {
        Message message = new Message();
        String current_string = "";
        String tag_string = "";
        String value_string = "";
        String msgType = null;
        boolean has_equals = false;
        char current;

        for (int i = 0; i < __fix_message.length(); i++)
        {
            current = __fix_message.charAt(i);

            if (current != SOH && current != '|')
            {
                // Only the first '=' splits a pair. Later ones are kept, so "58=a=b" becomes
                // value "a=b".
                if (current == '=' && !has_equals)
                    has_equals = true;
                else
                {
                    if (!has_equals)
                        tag_string += current;
                    else
                        value_string += current;
                }
            }
            else
            {
                // Header and trailer tags, such as 8, 9, 10 and 34, are dropped here and never
                // reach the body.
                if (!isHeaderOrTrailerTag(tag_string))
                {
                    if (tag_string.equals("35"))
                       msgType = value_string;
                    else
                       message.body.add(Tag.valueOf(Integer.parseInt(tag_string)), value_string);
                }
                current_string = "";
                tag_string = "";
                value_string = "";
                has_equals = false;
            }
        }
        // We have to add the last "tag=value" input
        if (has_equals && (!value_string.equals("")))
        {    
            if (!isHeaderOrTrailerTag(tag_string))
            {
               if (tag_string.equals("35"))
                    msgType = value_string;
                else 
                   message.body.add(Tag.valueOf(Integer.parseInt(tag_string)), value_string);
            }
        }    
        // Without tag 35 the message type is left unset.
        if (msgType != null)
          message.setMsgType(msgType);    
        
        return message;
    }

    /**
     * Synchronized so that callers on several threads convert and send one message at a time
     * through this instance.
     */
    public synchronized void sendMessage(String __message)
    {
        _session.sendMessage(createMessage(__message));
    }

    public void setWaitingConnection()
    {
        _sender_gui.setWaitingConnection();
    }

    public void setDisconnected()
    {
        _sender_gui.setDisconnected();
    }

    public void setConnected()
    {
        _sender_gui.setConnected();
    }

    public String getUsername()
    {
        return _user_name;
    }

    public String getPassword()
    {
        return _password;
    }

    public static void trace(int __level, String __text)
    {
        _trace_file.add("FixSender", __level, __text);
    }

    public void onDisconnected()
    {
        trace(TraceFile.WARNING, "Disconnected");
    }

    public void onLogon()
    {
        trace(TraceFile.INFO, "Logon ok");
    }

    public void onConnected()
    {
        trace(TraceFile.INFO, "Connected");
    }

    /**
     * Exact string match, so "08" or " 8" is not treated as a header tag.
     */
    public static boolean isHeaderOrTrailerTag(String __tag)
    {
        return _header_trailer_vector_list.contains(__tag);
    }

    private static void fillHeaderTrailerVector()
    {
        _header_trailer_vector_list.add("8");
        _header_trailer_vector_list.add("9");
        _header_trailer_vector_list.add("49");
        _header_trailer_vector_list.add("56");
        _header_trailer_vector_list.add("90");
        _header_trailer_vector_list.add("91");
        _header_trailer_vector_list.add("34");
        _header_trailer_vector_list.add("43");
        _header_trailer_vector_list.add("52");
        _header_trailer_vector_list.add("122");
        _header_trailer_vector_list.add("212");
        _header_trailer_vector_list.add("213");
        _header_trailer_vector_list.add("347");
        _header_trailer_vector_list.add("369");
        _header_trailer_vector_list.add("370");
        _header_trailer_vector_list.add("93");
        _header_trailer_vector_list.add("89");
        _header_trailer_vector_list.add("10");
    }
    
    public FixSenderGui getSenderGUI()
    { 	
    	return _sender_gui;
    }

    public static void main(String[] args)
    {  
        new FixSender();
    }
}
