/*
 * Runs the client side of the FIX 4.2 demo. The constructor opens initiator.dat persistence,
 * connects a TCP transport to the given host and port, and then builds a logging Session and
 * attaches it as initiator. As in the acceptor, the instance is the session listener and hands
 * each application message to commitMsg. A failed connection closes the persistence and returns
 * early without creating a session.
 */
package com.ralderen.ulfix.demos;

import com.ralderen.engines.persistence.PersistenceException;
import com.ralderen.engines.persistence.underlying.BufferedFilePersistence;
import com.ralderen.ulfix.IncomingMessage;
import com.ralderen.ulfix.MessageListener;
import com.ralderen.ulfix.Persistence;
import com.ralderen.ulfix.PersistenceImpl;
import com.ralderen.ulfix.Session;
import com.ralderen.ulfix.SessionException;
import com.ralderen.ulfix.TransportException;
import com.ralderen.ulfix.TransportTcp;

public class Initiator implements MessageListener
{
    private Session session = null;

    public Initiator(String host, int port)
    {
        Persistence persistence = new PersistenceImpl(new BufferedFilePersistence("initiator.dat"));
        try
        {
            persistence.open();
        } catch (PersistenceException e)
        {
            e.printStackTrace();
            return;
        }

        TransportTcp tcp = null;
        try
        {
            System.out.println("Connecting to " + host + " on port " + port);
            // On failure only a short notice is printed, with no stack trace, and the already
            // opened persistence is closed before returning.
            tcp = new TransportTcp(host, port);
            System.out.println("Connected");
        } catch (TransportException e)
        {
            System.err.println("Connection failed, please retry.");
            try
            {
                persistence.close();
            } catch (PersistenceException ce)
            {
                ce.printStackTrace();
            }
            return;
        }

        session = new Session()
        {
            @Override
            public void notifyRecv(byte[] buffer, int offset, int length)
            {
                // Bytes are decoded with the platform default charset for logging.
                System.out.println("Receving: " + new String(buffer, offset, length));
            }

            @Override
            public void notifySend(byte[] buffer, int offset, int length)
            {
                System.out.println("Sending: " + new String(buffer, offset, length));
            }
        };
        // The init arguments and the three checks match the acceptor demo's; the checks are set
        // before the transport is attached.
        session.init("FIX.4.2", "RALDEREN", "RALDEREN", 30, 2, null, null, this, persistence);
        session.setCheckChecksum(true);
        session.setCheckVersion(true);
        session.setCheckCompId(true);

        System.out.println("Opening session...");
        session.attachInitiator(tcp);
    }

    public static void main(String args[])
    {
        // Defaults are localhost and 9000; args[0] sets the host and args[1] the port, and an
        // unparsable port keeps 9000.
        String host = "localhost";
        int port = 9000;
        if (args.length >= 1)
        {
            host = args[0];
        }
        if (args.length >= 2)
        {
            try
            {
                port = Integer.parseInt(args[1]);
            } catch (NumberFormatException nfe)
            {
            }
        }
        new Initiator(host, port);
    }

    public void onMessage(IncomingMessage message)
    {
        try
        {
            // Each application message is passed to commitMsg; a failure is only printed and not
            // rethrown.
            session.commitMsg(message);
        } catch (SessionException e)
        {
            e.printStackTrace();
        }
    }

    public void onLogonMessage(IncomingMessage message)
    {
    }

    public void onLogoutMessage(IncomingMessage message)
    {
    }

    public void onSessionSynchronized()
    {
    }

    public void onSessionDisconnection(SessionException e)
    {
        // e may be null, in which case only the closing notice is printed.
        if (e != null)
            System.err.println(e.getMessage());
        System.out.println("Session closed");
    }

}
