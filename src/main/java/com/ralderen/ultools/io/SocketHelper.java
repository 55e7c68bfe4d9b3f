package com.ralderen.ultools.io;

import java.net.Socket;
import java.net.SocketException;
import java.util.prefs.Preferences;

/**
 * A class with basic socket method for which the default Java's API is very
 * low-level and relatively complicated.
 *
 * (needs the Preference Java's API)
 */
public class SocketHelper {

	/**
	 * The keys for the users preferences.
	 */
	public interface Key {

		/**
		 * These strings are the preference keys read by SocketOptions.modifyFromPreferences;
		 * renaming one makes previously stored values fall back to the current or default values.
		 */
		String TCP_NODELAY     = "tcpNoDelay";
		String SO_REUSEADDR    = "reuseAddress";
		String IP_TYPE_OF_SERVICE = "trafficClass";
		String SO_LINGER       = "lingerTimeout";
		String SO_TIMEOUT      = "readTimeout";
		String SO_SNDBUF       = "sendBufferSize";
		String SO_RCVBUF       = "receiveBufferSize";
		String SO_KEEPALIVE    = "keepAlive";
		String SO_OOBINLINE    = "allowUrgentData";

		/**
		 * These three keys feed Socket.setPerformancePreferences, which weighs the values against
		 * each other rather than treating them as absolute units.
		 */
		String CONNECTION_TIME = "connectionTime";
		String LATENCY         = "latency";
		String BANDWIDTH       = "bandwidth";

	}


	/**
	 * Holds the socket options.
	 */
	protected static class SocketOptions {

		/**
		 * To hold values for a TCP socket option: SO_KEEPALIVE <br>
		 *
		 * Once the connection has been setup, TCP may start sending keepalive
		 * messages on it.
		 */
		boolean keepAlive = false;


		/**
		 * To hold values for a TCP socket option: SO_OOBINLINE <br>
		 *
		 * When enabled, urgent data received on the socket is left in
		 * sequence with the regular data.
		 *
		 * If OOBINLINE is false (the default), then any urgent data received on
		 * the socket will be silently discarded.  <br>
		 *
		 * Note: TCP urgent data is not well defined, and will not work with many
		 * TCP implementations.
		 */
		boolean oobInline = false;


		/**
		 * To hold values for a TCP socket option: TCP_NODELAY <br>
		 *
		 * When true, Nagle's algorithm is disabled and small segments are sent
		 * without waiting to be coalesced.
		 */
		boolean tcpNoDelay = false;


		/**
		 * To hold values for a TCP socket option: SO_REUSEADDR <br>
		 * <p>
		 * This option must be enabled prior to binding the socket with the bind
		 * call. Enabling this option specifies that the rules used in validating
		 * addresses supplied in a bind call should allow reuse of local
		 * addresses.
		 * <p>
		 * When a TCP connection is closed the connection may remain in a
		 * timeout state for a period after the close call is issued. Enabling
		 * this option allows a socket to be bound to the address of a connection
		 * in a timeout state.
		 */
		boolean reuseAddress = false;


		/**
		 * To hold values for a TCP socket option: SO_LINGER <br>
		 *
		 * This option requests the operating system to keep the socket open
		 * trying to send all remaining data for the socket for soLinger seconds
		 * after the socket close call was issued.  When the linger time is
		 * non-zero the socket close call will block until either all the data
		 * has been sent or the linger timer has expired.
		 * <p>
		 * The value -1 means SO_LINGER is disabled.
		 *
		 * @see  java.net.Socket#getSoLinger
		 */
		int soLinger = -1;


		/**
		 * To hold values for a TCP socket option: IP_TOS. <br>
		 *
		 * The IP Type-of-Service (TOS) sets the traffic type. Possible values
		 * are:  0x02 minimize cost, 0x04 maximize reliability, 0x08 maximize
		 * throughput, 0x10 minimize delay.
		 *
		 * @see java.net.Socket#getTrafficClass
		 */
		int trafficClass = 0;


		/**
		 * To hold values for a TCP socket option: SO_TIMEOUT <br>
		 * <p>
		 * Allow reads to block for a maximum of the timeout specified.  If the
		 * timeout expires a <code>java.io.InterruptedIOException</code> is
		 * thrown. A timeout of zero is interpreted as an infinite timeout.
		 *
		 * @see java.net.Socket#getSoTimeout
		 */
		int soTimeout = 0;


		/**
		 * To hold values for a TCP socket option: SO_SNDBUF: <br>
		 *
		 * Output buffer size.  Default: 65536 (=64KB)
		 *
		 * @see java.net.Socket#getSendBufferSize
		 */
		int sendBufferSize = 65536;


		/**
		 * To hold values for a TCP socket option: SO_RCVBUF <br>
		 * <p>
		 * Input buffer size.  Default: 65536 (=64KB)
		 *
		 * @see java.net.Socket#getReceiveBufferSize
		 */
		int receiveBufferSize = 65536;


		/**
		 * To hold a value to tune the socket's performance values: <br>
		 *  connection time (connectionTime), latency (latency) and bandwidth
		 * (bandwidth).
		 *
		 * @see java.net.Socket#setPerformancePreferences
		 */
		int connectionTime = 0;


		/**
		 * To hold a value to tune the socket's performance values: <br>
		 * connection time (connectionTime), latency (latency) and bandwidth
		 * (bandwidth).
		 *
		 * @see java.net.Socket#setPerformancePreferences
		 */
		int latency = 0;


		/**
		 * To hold a value to tune the socket's performance values: <br>
		 *  connection time (connectionTime), latency (latency) and bandwidth
		 * (bandwidth).
		 *
		 * @see java.net.Socket#setPerformancePreferences
		 */
		int bandwidth = 0;



		/**
		 * Default empty constructor.
		 */
        public SocketOptions() {
        }


        /**
         * Construct and initialize values from the given system-user potentially
         * existing preferences.
         *
         * @param prefs The user preferences for the socket's options.
         */
        public SocketOptions(final Preferences prefs) {
            // Starts from the field initializers, so any key absent from prefs keeps its default,
            // for example 65536 for both buffer sizes.
            modifyFromPreferences(prefs);
        }


        /**
         * Construct and initialize values from the given socket.
         *
         * @param socket The socket to get current values from.
         */
        public SocketOptions(final Socket socket) {
            // Each getter has its own try so that an option the platform cannot report leaves only
            // that field at its default. The three performance values are not read because Socket
            // offers no getter for them, so they stay 0.
            try {
                trafficClass = socket.getTrafficClass();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            try {
                tcpNoDelay = socket.getTcpNoDelay();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            try {
                reuseAddress = socket.getReuseAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            try {
                soTimeout = socket.getSoTimeout();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            try {
                sendBufferSize = socket.getSendBufferSize();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            try {
                receiveBufferSize = socket.getReceiveBufferSize();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            try {
                keepAlive = socket.getKeepAlive();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            try {
                oobInline = socket.getOOBInline();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            try {
                // getSoLinger returns -1 when lingering is disabled, which matches the -1 this
                // class uses for "off".
                soLinger = socket.getSoLinger();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }


        /**
         * (re-)Initialize socket options from the given system-user's preferences.
         *
         * @param preferences The user preferences.
         */
        public void modifyFromPreferences(final Preferences preferences) {
            // initialize all socket options from the user preferences and the
            // existing socket values.
            tcpNoDelay      = preferences.getBoolean(Key.TCP_NODELAY, tcpNoDelay);
            reuseAddress    = preferences.getBoolean(Key.SO_REUSEADDR, reuseAddress);
            keepAlive       = preferences.getBoolean(Key.SO_KEEPALIVE, keepAlive);
            oobInline       = preferences.getBoolean(Key.SO_OOBINLINE, oobInline);
            trafficClass    = preferences.getInt(Key.IP_TYPE_OF_SERVICE, trafficClass);
            soTimeout       = preferences.getInt(Key.SO_TIMEOUT, soTimeout);
            // A stored value of -1 disables SO_LINGER when applied. Any other value, including 0,
            // enables it with that many seconds.
            soLinger        = preferences.getInt(Key.SO_LINGER, soLinger);
            sendBufferSize  = preferences.getInt(Key.SO_SNDBUF, sendBufferSize);
            receiveBufferSize = preferences.getInt(Key.SO_RCVBUF, receiveBufferSize);
            // Unlike the lines above, the performance values fall back to 0 rather than to the
            // current field, so re-reading preferences without these keys resets them to 0.
            connectionTime  = preferences.getInt(Key.CONNECTION_TIME, 0);
            latency         = preferences.getInt(Key.LATENCY, 0);
            bandwidth       = preferences.getInt(Key.BANDWIDTH, 0);
        }


        /**
         * @param socket to set the options to.
         * @throws SocketException if something is wrong. Handle this according
         * to the rules you have on escalating exceptions.
         *
         * @see {@link Socket#setSoTimeout(int)} and the unix socket's API.
         */
        public void setOptionsToSocket(final Socket socket) throws SocketException {
            // Options are applied in this fixed order. The first SocketException stops the rest,
            // and options set before it stay set on the socket.
            socket.setTcpNoDelay(tcpNoDelay);
            socket.setReuseAddress(reuseAddress);
            socket.setKeepAlive(keepAlive);
            socket.setOOBInline(oobInline);
            socket.setTrafficClass(trafficClass);
            socket.setSoTimeout(soTimeout);
            // For example, soLinger 5 becomes setSoLinger(true, 5) and -1 becomes
            // setSoLinger(false, -1). Any other negative value passes true and makes setSoLinger
            // throw IllegalArgumentException.
            socket.setSoLinger(soLinger != -1, soLinger);
            // Buffer sizes are hints the platform may adjust. A value of 0 or less makes these
            // setters throw IllegalArgumentException.
            socket.setSendBufferSize(sendBufferSize);
            socket.setReceiveBufferSize(receiveBufferSize);
            // This has no effect once the socket is connected.
            socket.setPerformancePreferences(connectionTime, latency, bandwidth);
        }
    }


    /**
     * Apply the user settings for the socket's option.
     *
     * @param socket The socket to apply the settings to.
     * @param preferences A preferences implementation storing user's preferences.
     * @throws SocketException When one socket's option cannot be set.
     */
    static public void setSocketOptions(final Socket socket,
                                        final Preferences preferences) throws SocketException {
        // Reading the live socket first means a key missing from preferences leaves that option as
        // it currently is, instead of resetting it to the class default. The performance values
        // are the exception and fall back to 0.
        final SocketOptions socketOptions = new SocketOptions(socket);
        socketOptions.modifyFromPreferences(preferences);
        socketOptions.setOptionsToSocket(socket);
    }
}
