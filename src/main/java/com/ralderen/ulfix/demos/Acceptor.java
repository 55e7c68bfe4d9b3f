/*
 * Runs a one-connection FIX 4.2 acceptor demo. The constructor opens file-backed persistence,
 * waits on a server socket for a single client and wraps that client in a TCP transport. It then
 * builds a Session that logs raw traffic to standard output and attaches it as acceptor. The
 * instance registers itself as the session's listener, so application messages come back through
 * onMessage and disconnections through onSessionDisconnection. A failing step prints its error and
 * leaves the constructor early, with session still null.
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

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Acceptor implements MessageListener
{
    /**
     * Set only at the end of a successful constructor; onMessage dereferences it.
     */
    private Session session = null;

    public Acceptor(int port)
    {
        // State is kept in acceptor.dat in the working directory and is opened here, before the
        // session is initialised with it.
        Persistence persistence = new PersistenceImpl(new BufferedFilePersistence("acceptor.dat"));
        try
        {
            persistence.open();
        } catch (PersistenceException e)
        {
            e.printStackTrace();
            return;
        }

        TransportTcp tcp = null;
        ServerSocket server = null;
        try
        {
            server = new ServerSocket(port);
            System.out.println("Listening on port: " + port);

            // Blocks until one client connects; no further connections are taken, because the
            // server socket is closed right after.
            Socket client = server.accept();
            tcp = new TransportTcp(client);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        catch (TransportException e)
        {
            e.printStackTrace();
            return;
        }
        finally
        {
            // The listening socket is closed on every path, success included, since only the
            // accepted client socket is used afterwards.
            if (server != null)
            {
                try
                {
                    server.close();
                } catch (IOException e)
                {
                }
            }
            // tcp is still null only when accept or transport creation failed, so persistence is
            // released then and left open for the session otherwise.
            if (tcp == null)
            {
                try
                {
                    persistence.close();
                } catch (PersistenceException e)
                {
                    e.printStackTrace();
                }
            }
        }

        session = new Session()
        {
            @Override
            public void notifyRecv(byte[] buffer, int offset, int length)
            {
                // Bytes are decoded with the platform default charset, so the raw message text is
                // logged.
                System.out.println("Receving: " + new String(buffer, offset, length));
            }

            @Override
            public void notifySend(byte[] buffer, int offset, int length)
            {
                System.out.println("Sending: " + new String(buffer, offset, length));
            }
        };
        // The same persistence object and this object as listener are handed to init; the checks
        // below are enabled after init and before the transport is attached.
        session.init("FIX.4.2", "RALDEREN", "RALDEREN", 30, 2, null, null, this, persistence);
        session.setCheckChecksum(true);
        session.setCheckVersion(true);
        session.setCheckCompId(true);
        System.out.println("Opening session...");
        session.attachAcceptor(tcp);
    }

    public static void main(String args[])
    {
        // Port defaults to 9000; a non-numeric first argument such as "abc" is ignored and keeps
        // 9000.
        int port = 9000;
        if (args.length > 0)
        {
            try
            {
                port = Integer.parseInt(args[0]);
            } catch (NumberFormatException nfe)
            {
            }
        }
        new Acceptor(port);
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
