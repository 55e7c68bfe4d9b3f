package com.ralderen.ulfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/** Gaps and resends both ways, SequenceReset and Logon with ResetSeqNumFlag. */
public class ResendTest {

    private static SessionHarness loggedOn(SessionHarness h, SessionHarness.Peer peer) throws Exception {
        peer.logon(30);
        assertEquals("logon", h.awaitEvent());
        assertEquals("sync", h.awaitEvent());
        return h;
    }

    @Test(timeout = 20000)
    public void failedResendDoesNotSilenceTheNextLogon() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        final AtomicBoolean failWrite = new AtomicBoolean();
        h.transportMaker = s -> new TransportTcp(s) {
            @Override
            public void write(byte[] buf) throws TransportException {
                if (failWrite.getAndSet(false))
                    throw new TransportException("broken");
                super.write(buf);
            }
        };
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            loggedOn(h, peer);
            failWrite.set(true);
            try {
                h.session.resendMessage(1, 1);
                fail("SessionException expected");
            } catch (SessionException expected) {
            }
        }
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.seq = 2;
            peer.logon(30);
        }
    }

    @Test(timeout = 10000)
    public void resendRequestIsAnsweredWithPossDupsAndGapFills() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            loggedOn(h, peer);
            Session s = h.session;
            s.send(SessionHarness.msg("D", Tag.CLORDID, "c1")); // 2
            s.sendHeartbeat(null); // 3
            OutgoingMessage reset = s.getMessageFactory().newOutgoingMessage("4"); // 4, from the default factory
            reset.getBody().add(Tag.NEWSEQNO, 5);
            s.send(reset);
            s.send(SessionHarness.msg("D", Tag.CLORDID, "c2")); // 5
            s.flush();
            String firstTime = peer.expect("D").getString(Tag.SENDINGTIME);
            for (int i = 3; i <= 5; i++) {
                peer.receive();
            }

            peer.send(SessionHarness.msg("2", Tag.BEGINSEQNO, 1, Tag.ENDSEQNO, 0));
            FieldList gap = peer.expect("4");
            assertEquals(1, gap.getInt(Tag.MSGSEQNUM));
            assertEquals(2, gap.getInt(Tag.NEWSEQNO));
            assertTrue(gap.getBool(Tag.GAPFILLFLAG));
            assertTrue(gap.getBool(Tag.POSSDUPFLAG));
            FieldList order = peer.expect("D");
            assertEquals(2, order.getInt(Tag.MSGSEQNUM));
            assertTrue(order.getBool(Tag.POSSDUPFLAG));
            assertEquals(firstTime, order.getString(Tag.ORIGSENDINGTIME));
            assertEquals("c1", order.getString(Tag.CLORDID));
            gap = peer.expect("4");
            assertEquals(3, gap.getInt(Tag.MSGSEQNUM));
            assertEquals(5, gap.getInt(Tag.NEWSEQNO));
            assertTrue(gap.getBool(Tag.GAPFILLFLAG));
            assertEquals(5, peer.expect("D").getInt(Tag.MSGSEQNUM));
            assertEquals(6, peer.expect("1").getInt(Tag.MSGSEQNUM));

            // Asking for more than was sent is rejected.
            peer.send(SessionHarness.msg("2", Tag.BEGINSEQNO, 50, Tag.ENDSEQNO, 0));
            FieldList reject = peer.skipTo("3");
            assertEquals(Tag.BEGINSEQNO.value, reject.getInt(Tag.REFTAGID));
        }
    }

    @Test(timeout = 10000)
    public void incomingGapIsRequestedAndFilled() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            loggedOn(h, peer);
            peer.send(SessionHarness.msg("D"), 5);
            FieldList request = peer.expect("2");
            assertEquals(2, request.getInt(Tag.BEGINSEQNO));
            assertEquals(0, request.getInt(Tag.ENDSEQNO));

            Message again = SessionHarness.msg("D");
            again.getHeader().add(Tag.POSSDUPFLAG, true);
            peer.send(again, 2);
            Message gapFill = SessionHarness.msg("4", Tag.GAPFILLFLAG, true, Tag.NEWSEQNO, 5);
            gapFill.getHeader().add(Tag.POSSDUPFLAG, true);
            peer.send(gapFill, 3);
            peer.send(again, 5);
            assertEquals("msg D", h.awaitEvent());
            assertEquals("sync", h.awaitEvent());
            assertEquals("msg D", h.awaitEvent());
            assertEquals(6, h.session.getIncomingMsgSeqNum());
            assertArrayEquals(new Integer[0], h.persistence.getNonCommittedIncomingMsgSeqNum());
        }
    }

    @Test(timeout = 10000)
    public void resendRequestsAreChunked() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        h.session.setMaximumNumberOfMessagesToRequest(2);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            loggedOn(h, peer);
            peer.send(SessionHarness.msg("D"), 6);
            FieldList request = peer.expect("2");
            assertEquals(2, request.getInt(Tag.BEGINSEQNO));
            assertEquals(3, request.getInt(Tag.ENDSEQNO));
            Message again = SessionHarness.msg("D");
            again.getHeader().add(Tag.POSSDUPFLAG, true);
            peer.send(again, 2);
            peer.send(again, 3);
            request = peer.expect("2");
            assertEquals(4, request.getInt(Tag.BEGINSEQNO));
            assertEquals(5, request.getInt(Tag.ENDSEQNO));
        }
    }

    @Test(timeout = 10000)
    public void logonAheadOfExpectedSchedulesResendRequest() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.seq = 3;
            peer.logon(30);
            long since = System.currentTimeMillis();
            FieldList request = peer.expect("2");
            assertTrue(System.currentTimeMillis() - since >= 800);
            assertEquals(1, request.getInt(Tag.BEGINSEQNO));
        }
    }

    @Test(timeout = 10000)
    public void repeatedResendRequestsEndSession() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        h.session.setMaximumNumberOfRepeatedResendRequests(1);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            loggedOn(h, peer);
            peer.send(SessionHarness.msg("2", Tag.BEGINSEQNO, 1, Tag.ENDSEQNO, 0));
            peer.send(SessionHarness.msg("2", Tag.BEGINSEQNO, 1, Tag.ENDSEQNO, 0));
            assertTrue(peer.skipTo("5").getString(Tag.TEXT).contains("Infinite loop"));
            peer.assertClosedBySession();
        }
        assertEquals(SessionException.SYNCHRONIZATION, h.awaitClosed().getCode());
    }

    @Test(timeout = 10000)
    public void sequenceResetWithoutGapFillMovesIncomingNumber() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            loggedOn(h, peer);
            peer.send(SessionHarness.msg("4", Tag.NEWSEQNO, 10));
            peer.send(SessionHarness.msg("D"), 10);
            assertEquals("msg D", h.awaitEvent());
            assertEquals(11, h.session.getIncomingMsgSeqNum());
        }
        for (String m : h.sent) {
            assertFalse(m, m.contains("\u000135=2\u0001"));
        }
    }

    @Test(timeout = 10000)
    public void logonWithResetFlagRestartsBothNumbers() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        h.persistence.setIncomingMsgSeqNum(7);
        h.persistence.setOutgoingMsgSeqNum(9);
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            FieldList logon = peer.logon(30, Tag.RESETSEQNUMFLAG, true);
            assertEquals(1, logon.getInt(Tag.MSGSEQNUM));
            assertTrue(logon.getBool(Tag.RESETSEQNUMFLAG));
            peer.send(SessionHarness.msg("D"));
            assertEquals("logon", h.awaitEvent());
            assertEquals("sync", h.awaitEvent());
            assertEquals("msg D", h.awaitEvent());
        }
    }
}
