package com.ralderen.ulfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.fixengine2.UTCTime;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * A Session under test on one end of a loopback TCP connection, with a listener that records what
 * the session reports, and {@link Peer}, a raw FIX counterpart for the other end.
 */
class SessionHarness implements MessageListener {

    static final long WAIT_MS = 5000;

    interface TransportMaker {
        Transport make(Socket socket) throws Exception;
    }

    final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
    final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    /** "logon", "logout", "sync" and "msg <type>", in the order the listener saw them. */
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    final CountDownLatch closed = new CountDownLatch(1);
    volatile SessionException cause;
    /** Called for each application message; commits it unless replaced. */
    volatile Consumer<IncomingMessage> onApp;
    TransportMaker transportMaker = s -> new TransportTcp(s);
    final Persistence persistence;
    final Session session = new Session() {
        @Override
        public void notifySend(byte[] b, int off, int len) {
            sent.add(new String(b, off, len));
        }

        @Override
        public void notifyRecv(byte[] b, int off, int len) {
            received.add(new String(b, off, len));
        }
    };

    SessionHarness(String version, String sender, String target, int heartBtInt, int margin, Persistence persistence) throws Exception {
        this.persistence = persistence;
        persistence.open();
        session.init(version, sender, target, heartBtInt, margin, null, null, this, persistence);
        onApp = m -> {
            try {
                session.commitMsg(m);
            } catch (SessionException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** A session ENGINE talking to PEER over in-memory persistence. */
    SessionHarness(String version, int heartBtInt) throws Exception {
        this(version, "ENGINE", "PEER", heartBtInt, 0, new PersistenceFactory().newDummyPersistence());
    }

    /** Runs the session as acceptor on a free loopback port, returns that port. */
    int listen() throws IOException {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        start(() -> {
            try (ServerSocket s = server) {
                session.attachAcceptor(transportMaker.make(s.accept()));
            }
        });
        return server.getLocalPort();
    }

    /** Runs the session as initiator towards the port. */
    void connect(int port) {
        start(() -> session.attachInitiator(transportMaker.make(new Socket(InetAddress.getLoopbackAddress(), port))));
    }

    Peer acceptPeer() throws Exception {
        return new Peer(new Socket(InetAddress.getLoopbackAddress(), listen()));
    }

    Peer initiatePeer() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            connect(server.getLocalPort());
            return new Peer(server.accept());
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private void start(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                e.printStackTrace();
                closed.countDown();
            }
        }, "session-under-test");
        t.setDaemon(true);
        t.start();
    }

    /** Waits for the session to end and returns the cause it reported (null for a clean end). */
    SessionException awaitClosed() throws Exception {
        assertTrue("session did not end", closed.await(WAIT_MS, TimeUnit.MILLISECONDS));
        return cause;
    }

    String awaitEvent() throws InterruptedException {
        String e = events.poll(WAIT_MS, TimeUnit.MILLISECONDS);
        assertTrue("no listener event", e != null);
        return e;
    }

    /** Skips raw messages until one containing every part ('|' for SOH) comes, and returns it. */
    static String await(BlockingQueue<String> queue, String... parts) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        for (String m; (m = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            boolean all = true;
            for (String p : parts) {
                all &= m.contains(soh(p));
            }
            if (all) {
                return m;
            }
        }
        fail("no message with " + Arrays.toString(parts));
        return null;
    }

    public void onMessage(IncomingMessage message) {
        onApp.accept(message);
        events.add("msg " + message.getMsgType());
    }

    public void onLogonMessage(IncomingMessage message) {
        events.add("logon");
    }

    public void onLogoutMessage(IncomingMessage message) {
        events.add("logout");
    }

    public void onSessionSynchronized() {
        events.add("sync");
    }

    public void onSessionDisconnection(SessionException e) {
        cause = e;
        closed.countDown();
    }

    /** "\u0001" written as '|'. */
    static String soh(String s) {
        return s.replace('|', '\u0001');
    }

    static Message msg(String type, Object... tagValues) {
        Message m = new Message(type);
        for (int i = 0; i < tagValues.length; i += 2) {
            m.getBody().add((Tag) tagValues[i], tagValues[i + 1]);
        }
        return m;
    }

    /** Raw FIX counterpart PEER of a session ENGINE. */
    static final class Peer implements AutoCloseable {
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        String version = "FIX.4.2";
        String sender = "PEER";
        int seq = 1;
        /** Bytes of the message last received. */
        byte[] last;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout((int) WAIT_MS);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        void send(Message m) throws IOException {
            send(m, seq++);
        }

        void send(Message m, int seqNum) throws IOException {
            sendRaw(encode(m, seqNum, new UTCTime()));
        }

        byte[] encode(Message m, int seqNum, UTCTime sendingTime) {
            FieldList time = new FieldList();
            time.add(Tag.SENDINGTIME, sendingTime);
            return m.encode(version, sender, "ENGINE", time, seqNum, -1);
        }

        void sendRaw(byte[] bytes) throws IOException {
            out.write(bytes);
            out.flush();
        }

        /** Sends a Logon with the HeartBtInt and extra body fields and checks the Logon answer. */
        FieldList logon(int heartBtInt, Object... tagValues) throws IOException {
            Message logon = msg("A", Tag.ENCRYPTMETHOD, 0, Tag.HEARTBTINT, heartBtInt);
            for (int i = 0; i < tagValues.length; i += 2) {
                logon.getBody().add((Tag) tagValues[i], tagValues[i + 1]);
            }
            send(logon);
            return expect("A");
        }

        /** Next whole message from the session, all its fields in one list. */
        FieldList receive() throws IOException {
            byte[] chunk = new byte[4096];
            while (true) {
                byte[] data = pending.toByteArray();
                String s = new String(data, "ISO-8859-1");
                int cs = s.indexOf("\u000110=");
                if (cs >= 0 && s.length() >= cs + 8) {
                    pending.reset();
                    pending.write(data, cs + 8, data.length - cs - 8);
                    last = Arrays.copyOf(data, cs + 8);
                    return FieldList.decode(last);
                }
                int n = in.read(chunk);
                if (n < 0) {
                    throw new EOFException("closed by the session");
                }
                pending.write(chunk, 0, n);
            }
        }

        FieldList expect(String type) throws IOException {
            FieldList m = receive();
            assertEquals(m.toString(), type, m.getString(Tag.MSGTYPE));
            return m;
        }

        /** Skips messages until one of the type comes. */
        FieldList skipTo(String type) throws IOException {
            for (FieldList m = receive();; m = receive()) {
                if (type.equals(m.getString(Tag.MSGTYPE))) {
                    return m;
                }
            }
        }

        void assertClosedBySession() throws IOException {
            try {
                while (true) {
                    receive();
                }
            } catch (EOFException | SocketException expected) {
            } catch (SocketTimeoutException e) {
                fail("connection still open");
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
