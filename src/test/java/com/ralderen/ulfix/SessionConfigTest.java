/*
 * Checks the session setup and its set* options on a loopback connection. A session on a
 * background TcpTransport reports logon and messages to its listener and ends cleanly. The
 * checksum, version, CompID and SendingTime checks reject messages but keep the session alive. A
 * wrong CompID, a non-Logon first message, logon silence or a failed authentication ends the
 * session. The reset modes choose the initiator's Logon sequence number. Each case builds its own
 * SessionHarness and talks to it through a raw Peer.
 */
package com.ralderen.ulfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralderen.fixengine2.UTCTime;

import org.junit.Test;

/** Session.init, the set* options, TransportTcp and the listener. */
public class SessionConfigTest {

    @Test(timeout = 10000)
    public void acceptorOverBackgroundTransportReportsToListener() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        // Uses the five-argument TransportTcp constructor instead of the harness default.
        h.transportMaker = s -> new TransportTcp(s, 1024, 1000, 1, true);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            FieldList logon = peer.logon(30);
            assertEquals(30, logon.getInt(Tag.HEARTBTINT));
            assertEquals("logon", h.awaitEvent());
            assertEquals("sync", h.awaitEvent());
            peer.send(SessionHarness.msg("D", Tag.CLORDID, "c1"));
            assertEquals("msg D", h.awaitEvent());
            assertEquals(3, h.session.getIncomingMsgSeqNum());
            // The Logon (1) and the order (2) are both committed, because the default onApp
            // commits each application message.
            assertArrayEquals(new Integer[] { 1, 2 }, h.persistence.getCommittedIncomingMsgSeqNum());
        }
        // The peer closing its socket ends the session with no reported cause.
        assertNull(h.awaitClosed());
        assertFalse(h.session.isConnected());
    }

    @Test(timeout = 10000)
    public void checksRejectBadChecksumVersionCompIdAndSendingTime() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        h.session.setCheckChecksum(true);
        h.session.setCheckVersion(true);
        h.session.setCheckCompId(true);
        h.session.setCheckSendingTime(60000);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.logon(30);

            // Encoded by hand so the bytes can be altered before sending; peer.seq++ uses number
            // 2.
            byte[] bad = peer.encode(SessionHarness.msg("D"), peer.seq++, new UTCTime());
            // The last byte is the closing SOH, so flipping the low bit of the byte before it
            // changes the checksum's final digit. This gives reason 5 for tag 10.
            bad[bad.length - 2] ^= 1; // last checksum digit
            peer.sendRaw(bad);
            FieldList reject = peer.expect("3");
            assertEquals(2, reject.getInt(Tag.REFSEQNUM));
            assertEquals(5, reject.getInt(Tag.SESSIONREJECTREASON));
            assertEquals(10, reject.getInt(Tag.REFTAGID));

            // A BeginString mismatch also gives reason 5; this message uses number 3.
            peer.version = "FIX.4.4";
            peer.send(SessionHarness.msg("D"));
            assertEquals(5, peer.expect("3").getInt(Tag.SESSIONREJECTREASON));
            peer.version = "FIX.4.2";

            // A wrong SenderCompID (number 4) gives reason 9.
            peer.sender = "OTHER";
            peer.send(SessionHarness.msg("D"));
            assertEquals(9, peer.expect("3").getInt(Tag.SESSIONREJECTREASON));
            peer.sender = "PEER";

            // Number 5 is sent with a SendingTime 120000 ms old, twice the 60000 ms allowed,
            // giving reason 10.
            peer.sendRaw(peer.encode(SessionHarness.msg("D"), peer.seq++, new UTCTime(System.currentTimeMillis() - 120000)));
            reject = peer.expect("3");
            assertEquals(10, reject.getInt(Tag.SESSIONREJECTREASON));
            assertEquals(5, reject.getInt(Tag.REFSEQNUM));

            // Rejected messages used their numbers, the next one is taken.
            peer.send(SessionHarness.msg("D"));
            // The events are only read now. The rejected messages raised no "msg" event, and the
            // order numbered 6 is accepted in sequence.
            assertEquals("logon", h.awaitEvent());
            assertEquals("sync", h.awaitEvent());
            assertEquals("msg D", h.awaitEvent());
        }
    }

    @Test(timeout = 10000)
    public void wrongCompIdOnLogonOrNoLogonFirstEndsSession() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        h.session.setCheckCompId(true);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.sender = "OTHER";
            // Sent by hand because logon() would wait for a Logon answer that never comes.
            peer.send(SessionHarness.msg("A", Tag.ENCRYPTMETHOD, 0, Tag.HEARTBTINT, 30));
            peer.assertClosedBySession();
        }
        // A wrong CompID on the Logon ends the session with no cause reported, unlike a non-Logon
        // first message, which reports LOGON.
        assertNull(h.awaitClosed());

        h = new SessionHarness("FIX.4.2", 30);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.send(SessionHarness.msg("D"));
            peer.assertClosedBySession();
        }
        assertEquals(SessionException.LOGON, h.awaitClosed().getCode());
    }

    @Test(timeout = 10000)
    public void logonTimeoutEndsSilentConnection() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        h.session.setLogonTimeOut(1);
        // The peer stays silent, so only the logon timer can end the session.
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            assertEquals(SessionException.TIMEOUTPLUGINACCEPTOR, h.awaitClosed().getCode());
        }
    }

    @Test(timeout = 10000)
    public void authenticatorDecidesLogon() throws Exception {
        // Accepts only the user "john" with the password "secret"; the raw data is ignored.
        Authenticator john = (user, password, rawData) -> "john".equals(user) && "secret".equals(password);
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        h.session.setAuthenticator(john);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.send(SessionHarness.msg("A", Tag.ENCRYPTMETHOD, 0, Tag.HEARTBTINT, 30, Tag.USERNAME, "john", Tag.PASSWORD, "guess"));
            peer.assertClosedBySession();
        }
        assertEquals(SessionException.LOGON, h.awaitClosed().getCode());

        h = new SessionHarness("FIX.4.2", 30);
        h.session.setAuthenticator(john);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            // The matching credentials get a Logon answer, which logon() asserts.
            peer.logon(30, Tag.USERNAME, "john", Tag.PASSWORD, "secret");
        }
    }

    @Test(timeout = 10000)
    public void resetModesMakeInitiatorLogOnFromOne() throws Exception {
        // Cases run side by side across the three arrays. With no mode, the stored outgoing number
        // 5 is used without the flag. RESET_MODE_ATLOGIN starts from 1 without the flag, and
        // RESET_MODE_ATLOGIN_FLAG starts from 1 with ResetSeqNumFlag set.
        String[] modes = { null, Session.RESET_MODE_ATLOGIN, Session.RESET_MODE_ATLOGIN_FLAG };
        int[] seqNums = { 5, 1, 1 };
        boolean[] flags = { false, false, true };
        for (int i = 0; i < modes.length; i++) {
            SessionHarness h = new SessionHarness("FIX.4.2", 30);
            h.persistence.setOutgoingMsgSeqNum(5);
            h.session.setResetMode(modes[i]);
            try (SessionHarness.Peer peer = h.initiatePeer()) {
                FieldList logon = peer.expect("A");
                assertEquals(seqNums[i], logon.getInt(Tag.MSGSEQNUM));
                assertEquals(flags[i], logon.getBool(Tag.RESETSEQNUMFLAG));
            }
        }
    }
}
