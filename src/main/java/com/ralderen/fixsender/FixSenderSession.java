/*
 * Runs one FIX session for the sender application over a single TCP connection. `init` opens
 * file-backed or dummy persistence, reads host, port and role defaults, and creates the timer.
 * `connect` configures the inherited session and starts `run` on a new thread. In `run`, role "A"
 * listens for one inbound socket and any other role dials out, then the transport is attached as
 * acceptor or initiator. When the attach call returns, or on failure, the sender is told it is
 * disconnected. Traffic callbacks turn SOH into '|', trace the text and forward non-session
 * messages to the sender. They also flash the GUI in/out indicators, and a timer task switches
 * each one off 60 ms later.
 */
package com.ralderen.fixsender;

import com.ralderen.engines.persistence.PersistenceException;
import com.ralderen.engines.persistence.underlying.BufferedFilePersistence;
import com.ralderen.engines.persistence.underlying.DummyPersistence;
import com.ralderen.ulfix.IncomingMessage;
import com.ralderen.ulfix.Message;
import com.ralderen.ulfix.MessageListener;
import com.ralderen.ulfix.OutgoingMessage;
import com.ralderen.ulfix.Persistence;
import com.ralderen.ulfix.PersistenceImpl;
import com.ralderen.ulfix.Session;
import com.ralderen.ulfix.SessionException;
import com.ralderen.ulfix.Tag;
import com.ralderen.ulfix.Tools;
import com.ralderen.ulfix.Transport;
import com.ralderen.ulfix.TransportException;
import com.ralderen.ulfix.TransportTcp;
import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.TraceFile;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  Main Session for the FIXSender application.
 */
public class FixSenderSession extends Session implements MessageListener, Runnable
{

    private InitFile configFile;
    private Persistence persistence = null;
    private Transport t = null;
    private String entryName = null;
    private FixSender sender = null;
    /**
     * Connection role: "A" makes `run` listen on a server socket; any other value makes it dial
     * out, and only "I" is attached as initiator.
     */
    private String type="I";
    private String hostname = null;
    private int port = 0;
    private Timer timer;
    /**
     * Set by `reset`; the persistence store is cleared at the next `init` or `connect`, and the
     * flag is then cleared.
     */
    private boolean _need_reset=false;
    private boolean useDummyPersistence;

    /**
     * Must run before `connect` and before any traffic callback, because it creates the
     * persistence that `connect` passes on and the timer that the notify methods schedule on. A
     * persistence failure ends the process. Without dummy mode the store is the file
     * `<sessionName>.dat`.
     */
    public void init(FixSender _ulms, String sessionName, InitFile _init) throws Exception
    {
        entryName = "Session";
        this.sender = _ulms;
        this.configFile = _init;
        useDummyPersistence = this.configFile.getPropertyBoolean(entryName, "dummy-persistence", false);
        try
        {
            persistence = useDummyPersistence ? new PersistenceImpl(new DummyPersistence()) : new PersistenceImpl(new BufferedFilePersistence(sessionName + ".dat"));
            persistence.open();
            if (_need_reset)
            {
                persistence.reset();
                _need_reset=false;
            }
        }
        catch(Exception e)
        {
            System.err.println("Persistence error : ");
            e.printStackTrace();
            System.exit(1);
        }
        port = this.configFile.getPropertyInt(entryName, "IP_port", 9019);
        hostname = this.configFile.getPropertyString(entryName, "IP_machine", "localhost");
        type = this.configFile.getPropertyString(entryName,"type","I");
        timer=new Timer();
    }

    /**
     * Passes this object as the listener and the persistence opened in `init` to the inherited
     * `init`. The host, port and role given here replace the values read from the config file
     * before `go` starts the connection thread.
     */
    public void connect(String __hostname, int __port, String __fixversion, int __heartbeat, String __type, String __sender, String __target)
    {
        if (_need_reset)
        {
            try
            {
                persistence.reset();
                _need_reset=false;
            }
            catch(PersistenceException excp)
            {
                System.err.println("Persistence error : "+excp);
            }
        }
        init(__fixversion,__sender,__target,__heartbeat,2,null,null,this,persistence);
        hostname=__hostname;
        port=__port;
        type=__type;
        go();
    }

    public void reset()
    {
        _need_reset=true;
    }

    public void go()
    {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * The server socket, if any, is closed both on the normal path and in the final cleanup.
     * `onDisconnected` and `setDisconnected` run after every exit through this point, success or
     * failure; an early return when the server socket cannot be created skips them.
     */
    public void run()
    {
        ServerSocket ss = null;
        if (type.equals("A"))
        {
            try
            {
                ss = new ServerSocket(port);
            }
            catch(IOException e)
            {
                FixSender.trace(TraceFile.WARNING,"Can not create ServerSocket on port : "+port);
                return;
            }
            FixSender.trace(TraceFile.INFO,"Ready to listen connection on port : "+ port);

        }
        else
        {
            FixSender.trace(TraceFile.INFO,"try to connect to : "+hostname+" port :"+port);
        }

        try
        {
            if (type.equals("A"))
            {
                sender.setWaitingConnection();
                // Blocks this connection thread until one peer connects; only a single connection
                // is accepted.
                Socket sock = ss.accept();
                t = new TransportTcp(sock);
            }
            else
            {
                t = new TransportTcp(hostname,port);
            }

            FixSender.trace(TraceFile.INFO,"physical cnx initiated");
            sender.getSenderGUI().setConnectionStatus(3);
            String message = "Connection reset by peer";
            if (type.equals("I"))
            {
                sender.getSenderGUI().setConnectionStatus(2);
                attachInitiator(t);
            }
            else if (type.equals("A"))
            {
                sender.getSenderGUI().setConnectionStatus(2);
                attachAcceptor(t);
            }
            // Reaching this point means the attach call returned, and the code treats the
            // connection as finished.
            sender.getSenderGUI().setConnectionStatus(3);
            FixSender.trace(TraceFile.INFO,"physical cnx finished "+message);
            sender.getSenderGUI().setConnectionStatus(4);
            if (ss!=null) ss.close();
        }
        catch(TransportException te)
        {
            FixSender.trace(TraceFile.WARNING,"connection has failed :"+te);
        }
        catch(IOException ie)
        {
            FixSender.trace(TraceFile.WARNING,"connection has failed :"+ie);
        }
        try { if (ss!=null) ss.close(); } catch(IOException e) {}
        sender.onDisconnected();
        sender.setDisconnected();
    }


    /**
     * If logged on, it sends a logout and polls `isLogged` once a second until the session reports
     * logged off. Any exception during the wait is ignored, and the transport is closed in every
     * case.
     */
    public void halt()
    {
        if (isLogged())
        {
            FixSender.trace(TraceFile.INFO,"Waiting for logout");
            try
            {
                sendLogout("Quit");
                while(isLogged())
                {
                    Thread.sleep(1000);
                }
                FixSender.trace(TraceFile.INFO,"not logged anymore");
            }
            catch(Exception e)
            {
            }
        }
        if (t!=null) t.close();
    }

    public void onSessionSynchronized()
    {
    }

    public void onSessionDisconnection (SessionException se)
    {
    }

    public void onLogonMessage (IncomingMessage msg)
    {
        FixSender.trace(TraceFile.WARNING,"The Fix connection is open...");
        sender.setConnected();
    }

    public void onLogoutMessage (IncomingMessage msg)
    {
        FixSender.trace(TraceFile.WARNING,"The Fix connection is close...");
        sender.setDisconnected();
    }

    /**
     * Incoming application messages are only committed through the inherited `commitMsg`; a
     * failure is printed and not passed on.
     */
    public void onMessage (IncomingMessage msg)
    {
        try
        {
            commitMsg(msg);
        }
        catch(SessionException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Flushes right after each send, so a message goes out at once. Failures are traced instead of
     * thrown, so callers are not told about them.
     */
    public void sendMessage(Message __message)
    {
        try
        {
            send(__message);
            flush();
        }
        catch(SessionException se)
        {
            FixSender.trace(TraceFile.WARNING,"send has failed :"+se);
        }
    }

    /**
     * The indicator is switched on here and switched off 60 ms later by BlinkOutTask on the shared
     * timer.
     */
    public void notifySend(byte[] flatMsg, int offset, int length)
    {
        sender.getSenderGUI().blinkOUT(true);
        String message = replaceSOH(Tools.getString(flatMsg,offset,length));
        FixSender.trace(TraceFile.DEBUG,"Sending "+message);
        if (!isHeartBeat(message))
        {
            sender.messageSent(message);
        }
        sender.getSenderGUI().updateMsgSeqNum();
        timer.schedule(new BlinkOutTask(),60);
    }

    public void notifyRecv(byte[] flatMsg, int offset, int length)
    {
        sender.getSenderGUI().blinkIN(true);
        String message = replaceSOH(Tools.getString(flatMsg,offset,length));
        FixSender.trace(TraceFile.DEBUG,"Receiving "+message);
        if (!isHeartBeat(message))
        {
            sender.messageReceived(message);
        }
        sender.getSenderGUI().updateMsgSeqNum();
        timer.schedule(new BlinkInTask(),60);
    }

    private String replaceSOH(String __message)
    {
        return __message.replace((char)1,'|');
    }

    /**
     * Reads FIX tag 35 (MsgType). The values 0, 1, 2, 4, 5 and A are session-level types, which
     * are kept out of the sender's message views.
     */
    private boolean isHeartBeat(String __message)
    {
        String value = getTagValueOfMessage(__message,"35");
        if (value.equals("0") || value.equals("1") || value.equals("2") || value.equals("4") || value.equals("5") || value.equals("A"))
        {
            return true;
        }
        return false;
    }

    /**
     * Adds the credentials to the standard logon as RawData, with RawDataLength set to its
     * character count. For example, user "u" and password "p" give "u/p" with length 3.
     */
    public com.ralderen.ulfix.OutgoingMessage getLogonMessage(boolean setNextExpectedMsgSeqNum, boolean resetSeqNumFlag) throws com.ralderen.ulfix.SessionException
    {
        OutgoingMessage msg = super.getLogonMessage(setNextExpectedMsgSeqNum,resetSeqNumFlag);
        String logpass = sender.getUsername()+"/"+sender.getPassword();
        msg.getBody().add(Tag.RAWDATALENGTH,logpass.length());
        msg.getBody().add(Tag.RAWDATA,logpass);
        return msg;
    }

    /**
     * Expects '|'-separated text. It first looks for "|tag=" so that a tag such as 135 is not
     * matched for 35, and the value runs to the next '|' or to the end. Failing that, it accepts
     * the tag at the start of the message, as in tag 8 of "8=X|35=D|", which yields "X". It
     * returns null when the tag is absent.
     */
    public static String getTagValueOfMessage(String __message, String __tag)
    {
        StringBuffer buffer = new StringBuffer(__tag.length()+2);
        buffer.append("|");
        buffer.append(__tag);
        buffer.append("=");

        int indexof = __message.indexOf(buffer.toString());
        if (indexof != -1)
        {
            int last = __message.indexOf("|",indexof+buffer.length());
            if (last != -1)
            {
                String cut = __message.substring(indexof+buffer.length(),last);
                return cut;
            }
            else
            {
                return __message.substring(indexof+buffer.length(),__message.length());
            }

        }
        else
        {
            buffer.deleteCharAt(0);
            if (__message.startsWith(buffer.toString()))
            {
                return __message.substring(__message.indexOf("=")+1,__message.indexOf("|"));
            }
        }
        return null;

    }

    public Persistence getPersistence()
    {
        return persistence;
    }

    /**
     * Runs on the timer thread 60 ms after a send and switches the outgoing indicator off.
     */
    class BlinkOutTask extends TimerTask
    {
        public void run()
        {
            sender.getSenderGUI().blinkOUT(false);
        }
    }

    /**
     * Runs on the timer thread 60 ms after a receive and switches the incoming indicator off.
     */
    class BlinkInTask extends TimerTask
    {
            int _in_or_out;
        public void run()
        {
            sender.getSenderGUI().blinkIN(false);
        }
    }

}
