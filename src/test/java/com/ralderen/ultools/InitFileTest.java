/*
 * Exercises InitFile end to end on files in a temporary folder: reading typed values, following
 * import and import-default lines, and writing changes back. Sections pulled in by import are
 * saved back into the imported file, while import-default only supplies fallback values. Section
 * and key names match regardless of case, and missing or malformed values fall back to the
 * caller's default or null. Save keeps comments, import lines and order, and appends new keys and
 * sections at the end.
 */
package com.ralderen.ultools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InitFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes UTF-8 text to a named file in the temporary folder, replacing any earlier content, so
     * a test can rewrite a file between loads.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Turns CRLF into LF so that comparisons of saved text hold whatever line separator save
     * writes.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }

    @Test
    public void readsTypedValuesAndWritesBackKeepingCommentsAndOrder() throws Exception {
        // Referenced below as ${initfiletest.home}. It is expanded when the value is read but kept
        // literal when the file is saved.
        System.setProperty("initfiletest.home", "/opt/app");
        File base = write("base.ini", "[Shared]\nhost = base-host\n");
        write("defaults.ini", "[Main]\nport = 1111\nextra = from-default\n");
        File app = write("app.ini", "import base.ini\n# top comment\n[Main]\nimport-default defaults.ini\n; comment\n"
                + "Name = \"quoted value\"\npath = ${initfiletest.home}/bin\nflag = yes\nhex = 0x1F\nsize = 640,480\n\n[Other]\nk = v\n");

        InitFile ini = new InitFile(app.getPath());

        // The sections of the imported base.ini come first, ahead of the file's own sections.
        assertArrayEquals(new String[] { "Shared", "Main", "Other" }, ini.getSections());
        // Surrounding double quotes are stripped, and "MAIN" and "NAME" still find Main and Name.
        assertEquals("quoted value", ini.getPropertyString("MAIN", "NAME"));
        assertEquals("/opt/app/bin", ini.getProperty("main", "path"));
        assertTrue(ini.getPropertyBoolean("Main", "flag", false));
        // "0x1F" reads as hexadecimal 31, and "640,480" below reads as both a Dimension and a
        // Point.
        assertEquals(31, ini.getPropertyInt("Main", "hex", 0));
        assertEquals(new Dimension(640, 480), ini.getPropertyDimension("Main", "size"));
        assertEquals(new Point(640, 480), ini.getPropertyPoint("Main", "size"));
        // port and extra exist only in defaults.ini, which is reached through the import-default
        // line.
        assertEquals(1111, ini.getPropertyInt("Main", "port", 0));
        assertEquals("from-default", ini.getProperty("Main", "extra"));
        assertEquals("base-host", ini.getProperty("shared", "host"));
        // A missing key or section returns the default the caller gives.
        assertEquals(7, ini.getPropertyInt("Main", "missing", 7));
        assertEquals("def", ini.getPropertyString("NoSection", "k", "def"));

        ini.setPropertyInteger("Main", "port", 2222);
        ini.setPropertyBool("New", "on", true);
        ini.removeProperty("Main", "flag");
        ini.removeSection("Other");
        ini.setPropertyString("Shared", "host", "changed");
        ini.save();

        // In the saved text, flag and the whole Other section are gone. The changed port is
        // appended at the end of Main even though it came from the defaults, and the new section
        // comes last with the boolean written as "True". The ${...} reference stays unexpanded,
        // and a blank line is written before each section header.
        assertEquals("import base.ini\n# top comment\n\n[Main]\nimport-default defaults.ini\n; comment\n"
                + "Name = \"quoted value\"\npath = ${initfiletest.home}/bin\nhex = 0x1F\nsize = 640,480\nport = 2222\n\n"
                + "[New]\non = True\n", read(app));
        // The changed host is saved to base.ini, the file the Shared section came from, and not to
        // app.ini.
        assertEquals("[Shared]\nhost = changed\n", read(base));
        InitFile again = new InitFile(app.getPath());
        assertEquals(2222, again.getPropertyInt("Main", "port", 0));
        // After reloading, the saved port overrides defaults.ini, while keys that exist only in
        // the defaults are still found.
        assertEquals("from-default", again.getProperty("Main", "extra"));
    }

    @Test
    public void reloadDropsTheDefaultsOfARemovedImportDefault() throws Exception {
        write("defaults.ini", "[Main]\nport = 1111\n");
        File app = write("app.ini", "[Main]\nimport-default defaults.ini\nname = a\n");
        InitFile ini = new InitFile(app.getPath());
        assertEquals("1111", ini.getProperty("Main", "port"));

        write("app.ini", "[Main]\nname = b\n");
        // load reads the file again from scratch, so once the import-default line is gone its keys
        // are no longer visible.
        ini.load();

        assertEquals("b", ini.getProperty("Main", "name"));
        assertNull(ini.getProperty("Main", "port"));
    }

    @Test
    public void badValuesImportsAndSectionsFallBack() throws Exception {
        write("other.ini", "[Other]\nk = o\n");
        write("a.ini", "import b.ini\n[A]\nk = a\n");
        // a.ini and b.ini import each other, and b.ini also imports a file that does not exist.
        // Loading must neither loop nor fail.
        write("b.ini", "import a.ini\nimport none.ini\n[B]\nk = b\n[A]\nk = from-b\n");
        File app = write("app.ini", "import a.ini\n[Main]\nimport other.ini\nnum = abc\nbool = maybe\nsize = 640, 480\n"
                + "HEX = 0X1F\n[main]\nnum = 5\n");

        InitFile ini = new InitFile(app.getPath());

        // The import of other.ini inside [Main] adds no section. Main and main stay separate
        // sections although their names differ only in case.
        assertArrayEquals(new String[] { "B", "A", "Main", "main" }, ini.getSections());
        assertEquals("b", ini.getProperty("B", "k"));
        // For section A, the value from b.ini is returned, not a.ini's own k = a.
        assertEquals("from-b", ini.getProperty("A", "k"));
        // Looking up "main" ignores case and lands on Main, where num is "abc". The default -1
        // comes back, not main's 5.
        assertEquals(-1, ini.getPropertyInt("main", "num", -1));
        // "maybe" is not a boolean, so the default false is returned.
        assertFalse(ini.getPropertyBoolean("Main", "bool", false));
        // The space after the comma makes "640, 480" unreadable as a size, so the result is null.
        assertNull(ini.getPropertyDimension("Main", "size"));
        // Key lookup still finds HEX, but uppercase "0X1F" is not read as hexadecimal, so the
        // default -1 is returned.
        assertEquals(-1, ini.getPropertyInt("Main", "hex", -1));
        // Entry names keep their written case and order, and the in-section import line is not an
        // entry.
        assertArrayEquals(new String[] { "num", "bool", "size", "HEX" }, ini.getEntriesForSection("Main"));
        // A null section name yields null rather than throwing.
        assertNull(ini.getProperty(null, "num"));

        // A file that does not exist loads as empty, and save creates it.
        InitFile absent = new InitFile(new File(folder.getRoot(), "new.ini").getPath());
        assertEquals(0, absent.getSections().length);
        absent.setPropertyString("S", "k", "v");
        absent.save();
        assertEquals("[S]\nk = v\n", read(absent.getFile()));
    }

    @Test
    public void propertySetInASectionOnlyInTheDefaultsIsSaved() throws Exception {
        write("defaults.ini", "[Extra]\nk = 1\n");
        File app = write("app.ini", "[Main]\nimport-default defaults.ini\n");
        InitFile ini = new InitFile(app.getPath());
        // Extra exists only in defaults.ini. Setting a key there must still be saved into app.ini,
        // so a fresh load sees "2".
        ini.setPropertyString("Extra", "k", "2");
        ini.save();

        assertEquals("2", new InitFile(app.getPath()).getProperty("Extra", "k"));
    }
}
