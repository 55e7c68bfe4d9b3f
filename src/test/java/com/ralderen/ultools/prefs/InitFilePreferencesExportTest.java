/*
 * Writes a three-section INI file, builds dot-separated preferences on it and exports them back to
 * INI text. It checks that every section header and key line survives, including the nested
 * [trace.executor] node under [trace].
 */
package com.ralderen.ultools.prefs;

import static org.junit.Assert.assertTrue;

import com.ralderen.ultools.InitFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InitFilePreferencesExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoLevelTreeExportsAsIniSections() throws Exception {
        File file = folder.newFile("prefs.ini");
        Files.write(file.toPath(), ("[root]\nname = top\n[trace]\nlevel = 3\n[trace.executor]\ntype = pool\n")
                .getBytes(StandardCharsets.UTF_8));
        // With the dot separator, the [root] keys belong to the top node and [trace.executor]
        // becomes the child "executor" of "trace".
        InitFilePreferences prefs = InitFilePreferences.createPrefWithDot(new InitFile(file.getPath()));

        String ini = new PreferencesExporter(prefs).exportPrefsIni();

        assertTrue(ini, ini.contains("name = top"));
        assertTrue(ini, ini.contains("[trace]"));
        assertTrue(ini, ini.contains("level = 3"));
        assertTrue(ini, ini.contains("[trace.executor]"));
        assertTrue(ini, ini.contains("type = pool"));
    }
}
