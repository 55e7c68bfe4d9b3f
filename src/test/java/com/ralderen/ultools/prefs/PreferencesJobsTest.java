/*
 * Covers INI-backed preferences (section mapping, separators, flush and sync), XML file
 * preferences with sync rules and import, and the PreferencesHelper parsing and display of sizes,
 * timers and percents. Files are written to a temporary folder and then changed behind live
 * preference objects to test reloading.
 */
package com.ralderen.ultools.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.data.UnitConverter;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class PreferencesJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Overwrites any earlier file of the same name; later tests use this to change a file behind
     * an open preferences object.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        // Windows line ends are reduced to \n so whole-text comparisons work on any platform.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }

    @Test
    public void iniPreferencesMapNodesToSectionsAndFlushSavesTheFile() throws Exception {
        File file = write("p.ini", "[root]\nname = top\n[db]\nhost = h1\n[db.pool]\nsize = 10MB\n");
        // The [root] section holds the top node's keys, and dotted section names become nested
        // nodes: db, then pool.
        InitFilePreferences prefs = InitFilePreferences.createPrefWithDot(new InitFile(file.getPath()));

        assertEquals("top", prefs.get("name", null));
        assertArrayEquals(new String[] { "db" }, prefs.childrenNames());
        assertArrayEquals(new String[] { "pool" }, prefs.node("db").childrenNames());
        Preferences pool = prefs.node("db/pool");
        assertEquals("10MB", pool.get("size", null));

        // A value in braces is written encrypted on flush. The file shows "{encrypted:" and not
        // the plain text, yet reloading returns "s3cret".
        pool.put("pass", "{s3cret}");
        // Creating the path new/leaf produces the section [new.leaf] on flush.
        prefs.node("new/leaf").putInt("k", 5);
        prefs.node("db").remove("host");
        prefs.flush();

        String text = read(file);
        assertTrue(text, text.contains("[db.pool]\nsize = 10MB\npass = {encrypted:"));
        assertFalse(text, text.contains("s3cret") || text.contains("host"));
        assertTrue(text, text.contains("[new.leaf]\nk = 5\n"));
        InitFilePreferences again = InitFilePreferences.createPrefWithDot(new InitFile(file.getPath()));
        assertEquals("s3cret", again.node("db/pool").get("pass", null));
        assertEquals(5, again.node("new").node("leaf").getInt("k", 0));
    }

    @Test
    public void separatorsSyncAndNodeRemoval() throws Exception {
        File file = write("p.ini", "[root]\nname = top\n[a:b]\nk = 1\n[a.c]\nk = 2\n");
        InitFile ini = new InitFile(file.getPath());
        // Rejected separators: '[', '=', a letter and a newline. Each must throw
        // IllegalArgumentException.
        for (char bad : new char[] { '[', '=', 'x', '\n' }) {
            try {
                InitFilePreferences.createPrefWithSeparator(ini, bad);
                fail("separator " + (int) bad);
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
        InitFilePreferences colon = InitFilePreferences.createPrefWithSeparator(ini, ':');
        // With ':' as separator, [a:b] is the path a/b, while [a.c] stays one node named "a.c".
        assertEquals("1", colon.node("a/b").get("k", null));
        assertEquals("2", colon.node("a.c").get("k", null));
        InitFilePreferences slash = InitFilePreferences.createPrefWithSlash(ini);
        // With '/' neither ':' nor '.' splits a name, so both sections are top-level children, in
        // sorted order.
        assertArrayEquals(new String[] { "a.c", "a:b" }, slash.childrenNames());

        write("p.ini", "[root]\nname = changed\n[a:b]\nk = 3\n");
        // sync rereads the rewritten file, replacing the values held in memory.
        colon.sync();
        assertEquals("changed", colon.get("name", null));
        assertEquals("3", colon.node("a/b").get("k", null));

        colon.node("a/b").removeNode();
        colon.flush();
        // [a.c] was already gone from the rewritten file, so removing a/b leaves only the root
        // section.
        assertEquals("[root]\nname = changed\n", read(file));
    }

    @Test
    public void filePreferencesFlushWithBackupSyncAndExport() throws Exception {
        File file = write("f.xml", "<node name=\"\"><map><entry key=\"a\" value=\"1\"/></map>"
                + "<node name=\"sub\"><map><entry key=\"b\" value=\"2\"/></map></node></node>");
        FilePreferences prefs = new FilePreferences(file);
        assertEquals("1", prefs.get("a", null));
        assertEquals("2", prefs.node("sub").get("b", null));

        prefs.node("sub").put("c", "3");
        // Flushing a child writes the whole file, and no .backup copy is left behind.
        prefs.node("sub").flush();
        assertFalse(new File(folder.getRoot(), "f.xml.backup").exists());
        assertEquals("3", new FilePreferences(file).node("sub").get("c", null));

        write("f.xml", read(file).replace("value=\"3\"", "value=\"33\""));
        prefs.sync();
        assertEquals("33", prefs.node("sub").get("c", null));
        try {
            // Only the root node can sync; a child throws BackingStoreException.
            prefs.node("sub").sync();
            fail("sync of a child node");
        } catch (BackingStoreException e) {
            // expected
        }
        try {
            new FilePreferences(new File(folder.getRoot(), "missing.xml"));
            fail("missing file");
        } catch (BackingStoreException e) {
            // expected
        }

        // A Java preferences export is read back by a compliant FilePreferences.
        String xml = new PreferencesExporter(prefs).exportPrefsXml();
        assertTrue(xml, xml.contains("<!DOCTYPE preferences SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">"));
        File copy = new File(folder.getRoot(), "copy.xml");
        // Builds the preferences from the exported XML and writes them into copy.xml, as the read
        // below shows.
        FilePreferences imported = new FilePreferences(copy, new InputSource(new StringReader(xml)), true);
        assertEquals("33", imported.node("sub").get("c", null));
        assertTrue(read(copy).contains("<entry key=\"c\" value=\"33\"/>"));
    }

    @Test
    public void helperReadsSizesTimersAndPercents() throws Exception {
        SimplePreferences prefs = new SimplePreferences();
        prefs.put("size", "10MB");
        prefs.put("huge", "3G");
        prefs.put("badSize", "10XB");
        prefs.put("timer", "2min");
        prefs.put("badTimer", "-5s");
        PreferencesHelper.putPercent(prefs, "pc", "25%");
        prefs.put("over", "150%");
        prefs.put("badPc", "x%");

        // 10MB means 10 × 1024 × 1024 = 10485760.
        assertEquals(10485760, PreferencesHelper.getSize(prefs, "size", 0));
        // 3G is 3221225472, which is above Integer.MAX_VALUE, so the int overload returns the
        // default; the long overload below gives 3L << 30.
        assertEquals(-1, PreferencesHelper.getSize(prefs, "huge", -1));
        assertEquals(3L << 30, PreferencesHelper.getSize(prefs, "huge", -1L));
        assertEquals(7, PreferencesHelper.getSize(prefs, "badSize", 7));
        assertEquals(120000, PreferencesHelper.getTimer(prefs, "timer", 0));
        // A negative timer is invalid, so the default 9 is returned.
        assertEquals(9L, PreferencesHelper.getTimer(prefs, "badTimer", 9L));
        // putPercent stores the text normalized, and getPercent0to100 returns it as the fraction
        // 0.25.
        assertEquals("25.0%", prefs.get("pc", null));
        assertEquals(0.25, PreferencesHelper.getPercent0to100(prefs, "pc", -1), 1e-9);
        assertEquals(1.5, PreferencesHelper.getPercent(prefs, "over", -1), 1e-9);
        // 150% is accepted by getPercent as 1.5 but is outside 0 to 1 for getPercent0to100, which
        // returns the default.
        assertEquals(-1, PreferencesHelper.getPercent0to100(prefs, "over", -1), 1e-9);
        assertEquals(-1, PreferencesHelper.getPercent(prefs, "badPc", -1), 1e-9);

        assertEquals("1.5K", PreferencesHelper.getDisplaySize(1536));
        assertEquals("10M", PreferencesHelper.getDisplaySize(10485760));
        // 25.7 is shown as 25, so the display truncates rather than rounds.
        assertEquals("25%", PreferencesHelper.getDisplayPercent(0.257));
        assertEquals(PreferencesHelper.INVALID_TIMER, PreferencesHelper.getDisplayTimer(-1));
        // 3723004 ms = 3600000 + 120000 + 3000 + 4, read as 1h 2mi 3s 4ms, each part followed by a
        // space.
        assertEquals("1h 2mi 3s 4ms ", UnitConverter.getTimerConvertor().convertExact(3723004));
        try {
            UnitConverter.getSizeConvertor().convert("12 parsecs");
            fail("unknown unit");
        } catch (NumberFormatException e) {
            assertEquals("12 parsecs is not expressed in size", e.getMessage());
        }

        prefs.node("child").put("k", "v");
        prefs.node("child").removeNode();
        assertArrayEquals(new String[0], prefs.childrenNames());
        assertNull(prefs.get("missing", null));
    }

    @Test
    public void displayPercentOfPlainFractions() {
        // In double arithmetic, 0.29 × 100 is 28.999999999999996 and 0.57 × 100 is
        // 56.99999999999999, so plain truncation would give 28% and 56%.
        assertEquals("29%", PreferencesHelper.getDisplayPercent(0.29));
        assertEquals("57%", PreferencesHelper.getDisplayPercent(0.57));
    }
}
