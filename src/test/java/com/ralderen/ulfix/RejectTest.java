/*
 * Checks how the acceptor session answers application messages whose listener throws or whose
 * fields are bad: a SessionRejectException becomes a Reject (35=3), a BusinessRejectException
 * becomes a Business Message Reject (35=j), and reading a missing or unparsable field becomes a
 * Reject naming that tag. Under FIX.4.1 a business reject falls back to a plain Reject. An empty
 * field is either rejected or dropped, depending on the integrity check. Each test drives a
 * SessionHarness from its raw Peer, and the Logon takes sequence number 1.
 */
package com.ralderen.ulfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Session (35=3) and business (35=j) rejects of incoming application messages. */
public class RejectTest {

    @Test(timeout = 10000)
    public void listenerExceptionsBecomeRejects() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.2", 30);
        // The message's Text picks the failure, so one listener serves every case below.
        h.onApp = m -> {
            String what = m.getBody().getString(Tag.TEXT);
            if (what.equals("session")) {
                throw new SessionRejectException(5, Tag.PRICE, "bad price");
            } else if (what.equals("business")) {
                throw new BusinessRejectException(3, "not here");
            } else if (what.equals("missing")) {
                // Only the read matters: the message carries no OrderQty (38), and the test
                // expects a Reject with reason 1 for tag 38.
                m.getBody().getInt(Tag.ORDERQTY);
            } else {
                // Reached by the "format" message, whose Price "1x" cannot be read as an int,
                // giving reason 6 for tag 44.
                m.getBody().getInt(Tag.PRICE);
            }
        };
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            peer.logon(30);
            peer.send(SessionHarness.msg("D", Tag.TEXT, "session"));
            FieldList reject = peer.expect("3");
            // The Logon used 1, so this first order is 2; the next one is 3.
            assertEquals(2, reject.getInt(Tag.REFSEQNUM));
            assertEquals(44, reject.getInt(Tag.REFTAGID));
            assertEquals("D", reject.getString(Tag.REFMSGTYPE));
            assertEquals(5, reject.getInt(Tag.SESSIONREJECTREASON));
            assertEquals("bad price", reject.getString(Tag.TEXT));

            peer.send(SessionHarness.msg("D", Tag.TEXT, "business"));
            reject = peer.expect("j");
            assertEquals(3, reject.getInt(Tag.REFSEQNUM));
            assertEquals("D", reject.getString(Tag.REFMSGTYPE));
            assertEquals(3, reject.getInt(Tag.BUSINESSREJECTREASON));
            assertEquals("not here", reject.getString(Tag.TEXT));

            peer.send(SessionHarness.msg("D", Tag.TEXT, "missing"));
            reject = peer.expect("3");
            assertEquals(1, reject.getInt(Tag.SESSIONREJECTREASON));
            assertEquals(38, reject.getInt(Tag.REFTAGID));

            peer.send(SessionHarness.msg("D", Tag.TEXT, "format", Tag.PRICE, "1x"));
            reject = peer.expect("3");
            assertEquals(6, reject.getInt(Tag.SESSIONREJECTREASON));
            assertEquals(44, reject.getInt(Tag.REFTAGID));
        }
    }

    @Test(timeout = 10000)
    public void belowFix42BusinessRejectIsSessionRejectWithoutReason() throws Exception {
        SessionHarness h = new SessionHarness("FIX.4.1", 30);
        h.onApp = m -> {
            throw new BusinessRejectException(3, "not here");
        };
        try (SessionHarness.Peer peer = h.acceptPeer()) {
            // Set after connecting but before the Logon, so every message the peer sends begins
            // with FIX.4.1.
            peer.version = "FIX.4.1";
            peer.logon(30);
            peer.send(SessionHarness.msg("D"));
            FieldList reject = peer.expect("3");
            assertEquals(2, reject.getInt(Tag.REFSEQNUM));
            assertEquals("not here", reject.getString(Tag.TEXT));
            // The FIX.4.1 Reject carries only RefSeqNum and Text, with no reason and no
            // RefMsgType.
            assertFalse(reject.exist(Tag.SESSIONREJECTREASON));
            assertFalse(reject.exist(Tag.REFMSGTYPE));
        }
    }

    @Test(timeout = 10000)
    public void emptyFieldIsRejectedOrDroppedByIntegrityCheck() throws Exception {
        // Runs with the integrity check on and then off, each time against a fresh session.
        for (boolean check : new boolean[] { true, false }) {
            SessionHarness h = new SessionHarness("FIX.4.2", 30);
            h.session.setCheckMessageIntegrity(check);
            // A one-element array lets the listener lambda pass the read Text back to the test.
            String[] text = new String[1];
            h.onApp = m -> text[0] = m.getBody().getString(Tag.TEXT);
            try (SessionHarness.Peer peer = h.acceptPeer()) {
                peer.logon(30);
                // Text appears twice, first with an empty value and then with "kept".
                Message m = SessionHarness.msg("D", Tag.TEXT, "", Tag.TEXT, "kept");
                peer.send(m);
                if (check) {
                    FieldList reject = peer.expect("3");
                    // Reason 4 for tag 58 is the empty Text.
                    assertEquals(4, reject.getInt(Tag.SESSIONREJECTREASON));
                    assertEquals(58, reject.getInt(Tag.REFTAGID));
                } else {
                    // With the check off, the empty field is dropped and the message is delivered.
                    // The Logon events still come first because this test never consumed them.
                    assertEquals("logon", h.awaitEvent());
                    assertEquals("sync", h.awaitEvent());
                    assertEquals("msg D", h.awaitEvent());
                    assertEquals("kept", text[0]);
                }
            }
        }
    }
}
