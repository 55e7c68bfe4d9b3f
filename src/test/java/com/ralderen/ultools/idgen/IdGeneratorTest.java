/*
 * Checks IdGeneratorFactory on ini text placed under an [ids] section. It covers "format" patterns
 * with "(date, pattern)" and "(iterator, width)" blocks, the "formatted" prefix mode in which
 * $DATE expands to today's yyyyMMdd, the key-driven timestamp-and-counter generator, and the
 * global generator. Expected ids are built with today(), so they hold on any day.
 */
package com.ralderen.ultools.idgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.prefs.InitFilePreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Id generators as configured from an ini file through IdGeneratorFactory. */
public class IdGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the body under an [ids] header and returns that node, so each test states only its
     * keys.
     */
    private Preferences ids(String body) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("[ids]\n" + body).getBytes(StandardCharsets.ISO_8859_1));
        return InitFilePreferences.createPrefWithSlash(new InitFile(f.getPath())).node("ids");
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    public void patternFillsDateAndIterator() throws Exception {
        // When format is given, prefix is ignored. "(iterator, 4)" starts at 1, zero-padded to 4
        // digits: 0001, then 0002.
        IdGenerator g = IdGeneratorFactory.create(ids("format=ID-(date, yyyyMMdd)-(iterator, 4)\nprefix=ignored\n"));
        assertEquals("ID-" + today() + "-0001", g.getId());
        assertEquals("ID-" + today() + "-0002", g.getId());
    }

    @Test
    public void patternBlockNameAlsoInPlainText() throws Exception {
        // "date" first occurs inside "update", before any '('
        IdGenerator g = IdGeneratorFactory.create(ids("format=update-(date, yyyyMMdd)-(iterator, 4)\n"));
        assertEquals("update-" + today() + "-0001", g.getId());
    }

    @Test
    public void defaultFormatAndExtended() throws Exception {
        // An empty section takes the default format passed as the second argument: "(iterator, 2)"
        // gives A01.
        assertEquals("A01", IdGeneratorFactory.create(ids("\n"), "A(iterator, 2)").getId());
        // "extended" falls back to the key-driven generators
        String id = IdGeneratorFactory.create(ids("format=extended\nprefix=P\nseparator=_\n"), "A(iterator, 2)").getId();
        // "extended" uses the prefix, 11 lowercase hex digits, the separator and a 3-digit counter
        // starting at 000, so the format argument is not used.
        assertTrue(id, id.matches("P[0-9a-f]{11}_000"));
    }

    @Test
    public void formattedPrefixWithDate() throws Exception {
        IdGenerator g = IdGeneratorFactory.create(ids("formatted=true\nprefix=P$DATE-\nseparator=_\ncounter-length=5\ncounter-hexa=false\n"));
        // $DATE expands inside the prefix; the separator follows the prefix, and the decimal
        // 5-digit counter starts at 00000.
        assertEquals("P" + today() + "-_00000", g.getId());
        assertEquals("P" + today() + "-_00001", g.getId());
        g = IdGeneratorFactory.create(ids("formatted=true\nput-date=false\nprefix=P$DATE-\ncounter-length=2\n"));
        // With put-date=false, $DATE expands to nothing. With no separator key, nothing sits
        // between the prefix and the counter.
        assertEquals("P-00", g.getId());
    }

    @Test
    public void decimalTimestampAndCounterWrap() throws Exception {
        // A 13-digit decimal timestamp is milliseconds since the epoch, so it must fall between
        // the clock readings taken before and after the call.
        IdGenerator g = IdGeneratorFactory.create(ids("thread-safe=false\ntimestamp-length=13\ntimestamp-hexa=false\nseparator=:\ncounter-length=1\n"));
        long before = System.currentTimeMillis();
        String first = g.getId();
        long stamp = Long.parseLong(first.substring(0, 13));
        assertTrue(first, stamp >= before && stamp <= System.currentTimeMillis());
        assertEquals(":0", first.substring(13));
        String last = null;
        // Makes ids 2 through 17. With one hex digit the counter runs 0 to f, so the 17th id has
        // counter 16 mod 16, which is 0.
        for (int i = 1; i < 17; i++) {
            last = g.getId();
        }
        // one hexadecimal digit: 0..f, then 0 again
        assertEquals(":0", last.substring(13));
    }

    @Test
    public void globalGivesUniqueIds() {
        IdGenerator g = IdGeneratorFactory.getGlobal();
        String a = g.getId();
        // Global ids are 14 lowercase hex characters, and successive ids differ.
        assertTrue(a, a.matches("[0-9a-f]{14}"));
        assertNotEquals(a, g.getId());
    }

    @Test
    public void counterLengthZeroStillCounts() throws Exception {
        IdGenerator g = IdGeneratorFactory.create(ids("formatted=true\nput-date=false\nprefix=P\ncounter-length=0\n"));
        // A counter length of 0 still prints the counter, with as many digits as it needs.
        assertEquals("P0", g.getId());
        assertEquals("P1", g.getId());
    }
}
