/*
 * Checks SocketHelper.setSocketOptions on a real loopback connection. Each option whose key is in
 * the preferences is applied, and an option whose key is absent keeps the value the socket already
 * had. Port 0 asks for any free port; the backlog of 1 is enough for the single connection.
 */
package com.ralderen.ultools.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralderen.ultools.prefs.SimplePreferences;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.prefs.Preferences;

import org.junit.Test;

public class SocketHelperTest {

    @Test(timeout = 10000)
    public void preferencesSetTheOptionsAndMissingKeysKeepTheSocketValues() throws Exception {
        // accept returns the server end of the connection, and the try block closes all three
        // sockets.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
                Socket accepted = server.accept()) {
            // Keep-alive is set directly on the socket, not through the preferences, to show that
            // absent keys leave it alone.
            socket.setKeepAlive(true);
            Preferences prefs = new SimplePreferences();
            prefs.putBoolean(SocketHelper.Key.TCP_NODELAY, true);
            prefs.putInt(SocketHelper.Key.SO_TIMEOUT, 1234);
            prefs.putInt(SocketHelper.Key.SO_LINGER, 3);
            prefs.putBoolean(SocketHelper.Key.SO_OOBINLINE, true);
            SocketHelper.setSocketOptions(socket, prefs);
            assertTrue(socket.getTcpNoDelay());
            assertEquals(1234, socket.getSoTimeout());
            // The linger time of 3 is read back in seconds.
            assertEquals(3, socket.getSoLinger());
            assertTrue(socket.getOOBInline());
            // not in the preferences: left as the socket had it
            assertTrue(socket.getKeepAlive());

            // -1 turns lingering off
            prefs.putInt(SocketHelper.Key.SO_LINGER, -1);
            prefs.putBoolean(SocketHelper.Key.SO_KEEPALIVE, false);
            SocketHelper.setSocketOptions(socket, prefs);
            assertEquals(-1, socket.getSoLinger());
            assertFalse(socket.getKeepAlive());
            // SO_TIMEOUT is still in the preferences, so the second call applies 1234 again.
            assertEquals(1234, socket.getSoTimeout());
        }
    }
}
