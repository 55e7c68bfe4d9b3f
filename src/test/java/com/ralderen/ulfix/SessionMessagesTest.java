package com.ralderen.ulfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** Session messages (Logon, Logout, Heartbeat, TestRequest and their timers) and application messages. */
public class SessionMessagesTest {

    @Test(timeout = 10000)
    public void applicationMessagesGoBothWaysWithHeaderChecksumAndSequence() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        List<Object> read = new ArrayList<Object>();
        h.onApp = m -> {
            read.add(m.getBody().getInt(Tag.PRICE));
            read.add(m.getBody().getLong(Tag.ORDERQTY));
            read.add(m.getBody().getString(Tag.SYMBOL));
        };
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.logon(30);
            assertEquals("logon", h.awaitEvent());
            assertEquals("sync", h.awaitEvent()); // logged in from here
            OutgoingMessage order = h.session.getMessageFactory().newOutgoingMessage("D");
            order.getBody().add(Tag.SYMBOL, "IBM");
            h.session.send(order);
            Message report = new Message("8");
            report.getBody().add(Tag.SYMBOL, "IBM");
            h.session.send(report);
            h.session.flush();
            for (int seq = 2; seq <= 3; seq++) {
                FieldList m = peer.receive();
                Iterator<?> it = m.iterator();
                Tag[] header = { Tag.BEGINSTRING, Tag.BODYLENGTH, Tag.MSGTYPE, Tag.SENDERCOMPID, Tag.TARGETCOMPID, Tag.MSGSEQNUM, Tag.SENDINGTIME };
                for (Tag t : header) {
                    assertEquals(t, ((Field) it.next()).getTag());
                }
                assertEquals(m.toString(), seq == 2 ? "D" : "8", m.getString(Tag.MSGTYPE));
                assertEquals("ENGINE", m.getString(Tag.SENDERCOMPID));
                assertEquals("PEER", m.getString(Tag.TARGETCOMPID));
                assertEquals(seq, m.getInt(Tag.MSGSEQNUM));
                String raw = new String(peer.last, "ISO-8859-1");
                int bodyStart = raw.indexOf("\u000135=") + 1;
                int trailer = raw.lastIndexOf("10=");
                assertEquals(trailer - bodyStart, m.getInt(Tag.BODYLENGTH));
                int sum = 0;
                for (int i = 0; i < trailer; i++) {
                    sum += peer.last[i] & 0xFF;
                }
                assertEquals(sum % 256, m.getInt(Tag.CHECKSUM));
            }
            assertEquals(4, h.session.getOutgoingMsgSeqNum());

            peer.send(SessionHarness.msg("D", Tag.PRICE, "-5", Tag.ORDERQTY, "-7", Tag.SYMBOL, "IBM"));
            assertEquals("msg D", h.awaitEvent());
            assertEquals(-5, read.get(0));
            assertEquals(-7L, read.get(1));
            assertEquals("IBM", read.get(2));
            assertEquals(3, h.session.getIncomingMsgSeqNum());
        }
    }

    @Test(timeout = 10000)
    public void logoutFromEitherSideIsAnsweredAndEndsSession() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.logon(30);
            assertEquals("logon", h.awaitEvent());
            assertEquals("sync", h.awaitEvent());
            h.session.sendLogout("bye");
            assertEquals("bye", peer.expect("5").getString(Tag.TEXT));
            peer.send(SessionHarness.msg("5"));
            peer.assertClosedBySession();
        }
        assertEquals(null, h.awaitClosed());
        assertEquals("logout", h.awaitEvent());

        h = new SessionHarness("FIX.4.2", 30);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.logon(30);
            peer.send(SessionHarness.msg("5"));
            assertEquals("Replying to logout", peer.expect("5").getString(Tag.TEXT));
            peer.assertClosedBySession();
        }
    }

    @Test(timeout = 10000)
    public void lowerSeqNumWithoutPossDupLogsOut() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.logon(30);
            peer.send(SessionHarness.msg("D"), 1);
            assertTrue(peer.expect("5").getString(Tag.TEXT).contains("expected 2"));
            peer.assertClosedBySession();
        }
        assertEquals(SessionException.LOWERMSGSEQNUM, h.awaitClosed().getCode());
    }

    @Test(timeout = 10000)
    public void heartbeatGoesOutAfterHeartBtIntOfSilence() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 1);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.logon(30);
            long since = System.currentTimeMillis();
            FieldList heartbeat = peer.expect("0");
            assertTrue(System.currentTimeMillis() - since >= 800);
            assertFalse(heartbeat.exist(Tag.TESTREQID));
            peer.expect("0");
        }
    }

    @Test(timeout = 10000)
    public void silentCounterpartGetsTestRequestsThenSessionEnds() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.logon(1);
            FieldList testRequest = peer.expect("1");
            assertEquals("HeartBtExt Timeout", testRequest.getString(Tag.TESTREQID));
            // An answer keeps the session; then silence past the margin ends it.
            peer.send(SessionHarness.msg("0", Tag.TESTREQID, "HeartBtExt Timeout"));
            peer.expect("1");
            peer.assertClosedBySession();
        }
        assertEquals(SessionException.HEARTBEAT, h.awaitClosed().getCode());
    }
}
