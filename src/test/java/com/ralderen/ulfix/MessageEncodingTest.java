package com.ralderen.ulfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralderen.fixengine2.UTCTime;

import java.text.DecimalFormat;

import org.junit.Test;

/** Message and OutgoingMessageImpl encoding, MessageParameters, MsgType and Tag. */
public class MessageEncodingTest {

    private static final FieldList TIME = new FieldList();
    static {
        TIME.add(Tag.SENDINGTIME, new UTCTime(86400000L + 1234));
    }

    private static String encode(OutgoingMessage m) {
        m.getHeader().add(Tag.ONBEHALFOFCOMPID, "OBO");
        m.getBody().add(Tag.SYMBOL, "IBM");
        m.getBody().add(Tag.PRICE, 1.5);
        return new String(m.encode("FIX.4.2", "S", "T", TIME, 7, 3));
    }

    @Test
    public void copyEncodesLikeTheOriginal() {
        Message m = new Message("D");
        m.setBodyLengthFormat(new DecimalFormat("000000"));
        m.definePossDupFlag(true);
        m.sortHeaderAndTrailerTags(true);
        m.getHeader().add(Tag.ONBEHALFOFCOMPID, "OBO");
        assertArrayEquals(m.encode("FIX.4.2", "S", "T", TIME, 7, 3), m.copy().encode("FIX.4.2", "S", "T", TIME, 7, 3));
    }

    @Test
    public void bothMessageKindsEncodeTheSameFrame() {
        String body = "35=D|49=S|56=T|34=7|369=3|52=19700102-00:00:01|115=OBO|55=IBM|44=1.5|";
        String frame = SessionHarness.soh("8=FIX.4.2|9=" + body.length() + "|" + body);
        int sum = 0;
        for (byte b : frame.getBytes()) {
            sum += b;
        }
        String expected = frame + "10=" + String.format("%03d", sum % 256) + "\u0001";
        assertEquals(expected, encode(new Message("D")));
        OutgoingMessage impl = new MessageFactory().newOutgoingMessage("D");
        assertTrue(impl instanceof OutgoingMessageImpl);
        assertEquals(expected, encode(impl));

        OutgoingMessage copy = impl.copy();
        impl.clear();
        assertArrayEquals(copy.encode("FIX.4.2", "S", "T", TIME, 7, 3), copy.copy().encode("FIX.4.2", "S", "T", TIME, 7, 3));
        assertEquals(SessionHarness.soh("35=D|115=OBO|55=IBM|44=1.5|"), copy.toString());
    }

    @Test
    public void messageParametersShapeTheFrame() {
        MessageParameters p = new MessageParameters(false, true, new DecimalFormat("000000"), true);
        for (OutgoingMessage m : new OutgoingMessage[] { new MessageFactory(p).newMessage("D"), new MessageFactory(p).newOutgoingMessage("D") }) {
            String s = encode(m);
            assertTrue(s, s.startsWith(SessionHarness.soh("8=FIX.4.2|9=000078|35=D|")));
            assertTrue(s, s.contains(SessionHarness.soh("|43=N|52=19700102-00:00:01.234|")));
        }
        p = new MessageParameters(true, false, null, false);
        OutgoingMessage sorted = new MessageFactory(p).newOutgoingMessage("D");
        assertTrue(sorted instanceof Message);
        String s = encode(sorted);
        assertTrue(s, s.contains(SessionHarness.soh("|56=T|115=OBO|34=7|")));
    }

    @Test
    public void adminAndResendableTypesAgree() {
        String[] types = { "0", "1", "2", "3", "4", "5", "A", "D", "8" };
        String admin = "01234A5";
        String notResent = "0124A5";
        for (String t : types) {
            OutgoingMessage[] kinds = { new Message(t), new MessageFactory().newOutgoingMessage(t) };
            for (OutgoingMessage m : kinds) {
                assertEquals(t, admin.contains(t), m.isAdminMsgType());
                assertEquals(t, !notResent.contains(t), m.isRequestResendable());
            }
        }
        assertEquals("Sequence Reset", MsgType.getDescription(MsgType.SEQUENCERESET));
        assertEquals("Unknown", MsgType.getDescription("U"));
        assertEquals("<Unknown>", MsgType.getDescription("ZZ"));
    }

    @Test
    public void tagsAreSharedBelowTheCache() {
        assertSame(Tag.MSGTYPE, Tag.valueOf(35));
        assertEquals("MsgType", Tag.MSGTYPE.getName());
        assertEquals("35", Tag.MSGTYPE.toString());
        assertEquals(Tag.valueOf(5000), Tag.valueOf(5000));
        assertEquals("<UNKNOWN>", Tag.valueOf(5000).getName());
    }
}
