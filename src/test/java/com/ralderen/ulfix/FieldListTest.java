/*
 * Checks the FieldList getters at their three strictness levels, cleaning and integrity checks,
 * repeating-group splitting and int limits. It also covers the header lists, which keep
 * BeginString, BodyLength and MsgType apart from the ordinary fields. Each failure case must throw
 * one exact exception class.
 */
package com.ralderen.ulfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** FieldList and the header lists; FieldListCodecTest has the plain encode/decode. */
public class FieldListTest {

    /**
     * Only the exact class passes, not a subclass. fail throws an AssertionError, which is not a
     * RuntimeException, so this catch does not swallow it.
     */
    private static void throwsType(Class<? extends RuntimeException> type, Runnable r) {
        try {
            r.run();
            fail(type.getSimpleName() + " expected");
        } catch (RuntimeException e) {
            assertSame(e.toString(), type, e.getClass());
        }
    }

    @Test
    public void typedGettersPlainOptionalAndConditional() {
        FieldList l = FieldList.decode(SessionHarness.soh("1=ab|1=cd|38=-0042|44=-1.50|54=1|43=Y|35=D|48=|200=202412|201=202413|").getBytes());
        // Index 1 picks the second Account field. Once remove drops the first one, the plain
        // getter finds cd.
        assertEquals("cd", l.getString(Tag.ACCOUNT, 1));
        // Leading zeros and a minus sign are accepted, so -0042 reads as -42.
        assertEquals(-42, l.getInt(Tag.ORDERQTY));
        assertEquals(-1.5, l.getDouble(Tag.PRICE), 0);
        assertEquals('1', l.getChar(Tag.SIDE));
        // Side's value 1 is read as a tag number, which is Account.
        assertEquals(Tag.ACCOUNT, l.getTag(Tag.SIDE));
        assertTrue(l.getBool(Tag.POSSDUPFLAG));
        assertEquals("202412", l.getMonthYear(Tag.MATURITYMONTHYEAR));

        // For an absent tag, getBool gives false and the Optional getters give null. The
        // Conditional getters return the value when the tag is present.
        assertFalse(l.getBool(Tag.POSSRESEND));
        assertNull(l.getBooleanOptional(Tag.POSSRESEND));
        assertNull(l.getIntegerOptional(Tag.CLORDID));
        assertEquals(Integer.valueOf(-42), l.getIntegerOptional(Tag.ORDERQTY));
        assertEquals(-42, l.getIntConditional(Tag.ORDERQTY));

        // For absent tags, plain getters throw RequiredTagMissing and Conditional ones throw
        // ConditionallyRequiredTagMissing. The Bool variant throws too, even though getBool
        // returned false.
        throwsType(RequiredTagMissingException.class, () -> l.getInt(Tag.CLORDID));
        throwsType(ConditionallyRequiredTagMissingException.class, () -> l.getStringConditional(Tag.CLORDID));
        throwsType(ConditionallyRequiredTagMissingException.class, () -> l.getBoolConditional(Tag.POSSRESEND));
        // Format errors: ab is neither an int nor a char, 1 is not a boolean, months 13 and 00 are
        // out of range, and D is not a UTC time.
        throwsType(IncorrectDataFormatException.class, () -> l.getInt(Tag.ACCOUNT));
        throwsType(IncorrectDataFormatException.class, () -> l.getChar(Tag.ACCOUNT));
        throwsType(IncorrectDataFormatException.class, () -> l.getBool(Tag.SIDE));
        throwsType(IncorrectDataFormatException.class, () -> l.getMonthYear(Tag.valueOf(201)));
        FieldList monthZero = FieldList.decode(SessionHarness.soh("200=202400|").getBytes());
        throwsType(IncorrectDataFormatException.class, () -> monthZero.getMonthYear(Tag.MATURITYMONTHYEAR));
        throwsType(IncorrectDataFormatException.class, () -> l.getUTCTime(Tag.MSGTYPE));

        // The empty value of tag 48 makes the list fail its integrity check.
        throwsType(TagWithoutValueException.class, l::checkIntegrity);
        l.remove(Tag.ACCOUNT);
        assertEquals("cd", l.getString(Tag.ACCOUNT));
    }

    @Test
    public void cleanFieldListDropsOnlyEmptyFields() {
        FieldList l = new FieldList();
        l.add(Tag.TEXT, "");
        l.add(Tag.TEXT, "kept");
        l.add(Tag.SYMBOL, "");
        // Only fields with an empty value are dropped, so the second Text field stays and Symbol
        // goes. The cleaned list then passes checkIntegrity.
        l.cleanFieldList();
        assertEquals("kept", l.getString(Tag.TEXT));
        assertFalse(l.exist(Tag.SYMBOL));
        assertEquals(SessionHarness.soh("58=kept|"), l.toString());
        l.checkIntegrity();

        l.add(Tag.valueOf(0), "x");
        // cleanFieldList also rejects tag number 0.
        throwsType(InvalidTagNumberException.class, l::cleanFieldList);
    }

    @Test
    public void repeatingGroupsSplitOnTheirFirstTag() {
        HashSet<Tag> allowed = new HashSet<Tag>(Arrays.asList(Tag.ORDERQTY));
        FieldList l = FieldList.decode(SessionHarness.soh("55=X|73=2|11=a|38=1|11=b|38=2|58=end|").getBytes());
        // Tag 73 gives the count, and each group starts at tag 11 and may hold only the allowed
        // tags. The trailing 58 is not put into the last group.
        List<?> groups = l.getRepeatingGroups(Tag.NOORDERS, Tag.CLORDID, allowed);
        assertEquals(2, groups.size());
        assertEquals(SessionHarness.soh("11=b|38=2|"), groups.get(1).toString());

        FieldList three = FieldList.decode(SessionHarness.soh("73=3|11=a|38=1|11=b|").getBytes());
        // Refused: fewer groups than counted, a tag outside the allowed set inside the groups, a
        // first tag other than 11, a count of zero, and a count with no group after it.
        throwsType(IncorrectValueException.class, () -> three.getRepeatingGroups(Tag.NOORDERS, Tag.CLORDID, allowed));
        FieldList stray = FieldList.decode(SessionHarness.soh("73=2|11=a|58=x|11=b|").getBytes());
        throwsType(NotDefinedTagForMessageTypeException.class, () -> stray.getRepeatingGroups(Tag.NOORDERS, Tag.CLORDID, allowed));
        FieldList noLead = FieldList.decode(SessionHarness.soh("73=1|38=1|11=a|").getBytes());
        throwsType(RequiredTagMissingException.class, () -> noLead.getRepeatingGroups(Tag.NOORDERS, Tag.CLORDID, allowed));
        FieldList none = FieldList.decode(SessionHarness.soh("73=0|").getBytes());
        throwsType(IncorrectValueException.class, () -> none.getRepeatingGroups(Tag.NOORDERS, Tag.CLORDID, allowed));
        FieldList oneWithoutGroup = FieldList.decode(SessionHarness.soh("73=1|").getBytes());
        throwsType(IncorrectValueException.class, () -> oneWithoutGroup.getRepeatingGroups(Tag.NOORDERS, Tag.CLORDID, allowed));
    }

    @Test
    public void tenDigitIntLimitsAreRead() {
        // The extreme ten-digit values read without overflow, both from a list and from a single
        // Field decoded from a rewound buffer.
        FieldList l = FieldList.decode(SessionHarness.soh("34=2147483647|38=-2147483648|").getBytes());
        assertEquals(Integer.MAX_VALUE, l.getInt(Tag.MSGSEQNUM));
        assertEquals(Integer.MIN_VALUE, l.getInt(Tag.ORDERQTY));
        ByteBuffer b = new ByteBuffer(32);
        b.put(SessionHarness.soh("34=2147483647|"));
        b.rewind();
        Field f = new Field();
        f.decode(b);
        assertEquals(Integer.MAX_VALUE, f.getInt());
    }

    @Test
    public void headerListsHoldBeginStringBodyLengthAndMsgTypeApart() {
        // With two MsgType fields, the last one, D, is kept. encode writes only the ordinary
        // fields, while the copy's toString puts BeginString, BodyLength and MsgType first.
        HeaderFieldList h = HeaderFieldList.decode(SessionHarness.soh("8=FIX.4.2|9=5|35=A|35=D|34=7|").getBytes());
        assertEquals("D", h.getMsgType());
        assertEquals("FIX.4.2", h.getString(Tag.BEGINSTRING));
        assertEquals(5, h.getInt(Tag.BODYLENGTH));
        assertEquals(SessionHarness.soh("34=7|"), new String(h.encode()));
        assertEquals(SessionHarness.soh("8=FIX.4.2|9=5|35=D|34=7|"), h.copy().toString());
        // The read header gives FALSE for an absent PossDupFlag. The write-only one gives null
        // until the flag is set, then writes 43=Y after its other fields.
        assertEquals(Boolean.FALSE, h.getPossDupFlag());
        assertEquals(Integer.valueOf(7), h.getMsgSeqNum());
        HeaderFieldList empty = new HeaderFieldList();
        assertNull(empty.getFieldOptional(Tag.MSGTYPE));
        assertNull(empty.getFieldOptional(Tag.BODYLENGTH));
        assertNull(empty.getFieldOptional(Tag.BEGINSTRING));

        WriteOnlyHeaderFieldList w = new WriteOnlyHeaderFieldList();
        w.add(Tag.MSGTYPE, "D");
        w.add(Tag.MSGSEQNUM, 7);
        assertNull(w.getPossDupFlag());
        w.setPossDupFlag(true);
        assertEquals(Boolean.TRUE, w.getPossDupFlag());
        assertEquals(Integer.valueOf(7), w.getMsgSeqNum());
        assertEquals(SessionHarness.soh("34=7|43=Y|"), new String(w.encode()));
        assertEquals("D", w.copy().getMsgType());
    }

    @Test
    public void mainPrintsItsChecks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        // Both streams go to one buffer and are restored in finally, so a failing main cannot
        // leave them redirected.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));
        try {
            FieldList.main(new String[0]);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        String s = out.toString();
        assertTrue(s, s.contains("Acount1:9223372036854771"));
        assertTrue(s, s.contains("Acount2:9223372036854772"));
        assertTrue(s, s.contains("CLORDID: Incorrect data format(long) for tag(11)"));
        assertTrue(s, s.contains("ALLOCPRICE: Incorrect data format(long) for tag(366)"));
    }
}
