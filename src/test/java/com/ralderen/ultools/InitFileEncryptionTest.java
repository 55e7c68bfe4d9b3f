/*
 * Checks that opening an InitFile rewrites a value written in braces into an "{encrypted:" form on
 * disk. getPropertyString still returns the clear text, both from the instance that did the
 * rewrite and from a fresh instance reading the rewritten file.
 */
package com.ralderen.ultools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InitFileEncryptionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void braceValueIsStoredEncryptedAndReadInClear() throws Exception {
        File file = folder.newFile("secret.ini");
        Files.write(file.toPath(), "[db]\npassword = {secret}\n".getBytes(StandardCharsets.UTF_8));

        // Only the constructor runs here; no save is called before the file is read back, so
        // loading alone rewrites it.
        InitFile ini = new InitFile(file.getPath());

        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("{encrypted:"));
        assertFalse(written, written.contains("secret}"));
        assertEquals("secret", ini.getPropertyString("db", "password"));
        assertEquals("secret", new InitFile(file.getPath()).getPropertyString("db", "password"));
    }
}
