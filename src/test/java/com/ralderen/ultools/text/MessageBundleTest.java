/*
 * Loads a properties bundle from a temporary folder through its own class loader and checks how
 * MessageBundle formats messages, falls back for missing keys and bad patterns, and handles a
 * bundle that does not exist. A recording error handler logs each reported problem in order, and
 * the last assertion compares that whole sequence.
 */
package com.ralderen.ultools.text;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageBundleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records what the bundle reports. */
    private static class Recorder implements BundleErrorHandler {
        final List<String> calls = new ArrayList<String>();

        public void handleMissingResourceException(String baseName, Locale locale, ClassLoader loader, MissingResourceException e) {
            calls.add("bundle " + baseName);
        }

        public void handleMissingResourceException(String baseName, String key, MissingResourceException e, Object... arguments) {
            calls.add("key " + key);
        }

        public void handleIllegalArgumentException(String baseName, String key, String result, IllegalArgumentException e,
                Object... arguments) {
            calls.add("format " + key);
        }
    }

    @Test
    public void messagesFromABundleWithMissingKeysAndBadFormats() throws Exception {
        Files.write(new File(folder.getRoot(), "msgs.properties").toPath(),
                "hello=Hello {0}, you have {1} items\nplain=It''s {raw}\nbad={0,number}\n".getBytes(StandardCharsets.UTF_8));
        Recorder recorder = new Recorder();
        // The loader is rooted at the folder, so the base name "msgs" finds msgs.properties there.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL() })) {
            MessageBundle bundle = new MessageBundle("msgs", Locale.ROOT, loader, recorder);

            assertEquals("Hello Bob, you have 3 items", bundle.getMessage("hello", "Bob", 3));
            // Without arguments the stored text comes back as is: the '' and {raw} are not
            // processed.
            assertEquals("It''s {raw}", bundle.getMessage("plain"));
            // A missing key returns the key, followed by the arguments in brackets when there are
            // any.
            assertEquals("missing[1, x]", bundle.getMessage("missing", 1, "x"));
            assertEquals("missing", bundle.getMessage("missing"));
            // {0,number} cannot format "x", so the raw pattern plus the arguments is returned and
            // a format error is reported.
            assertEquals("{0,number}[x]", bundle.getMessage("bad", "x"));
        }
        MessageBundle none = new MessageBundle("no.such.bundle", recorder);
        assertEquals("k[1]", none.getMessage("k", 1));
        // The missing bundle is reported once, and the later getMessage on it adds no key report.
        assertEquals("[key missing, key missing, format bad, bundle no.such.bundle]", recorder.calls.toString());
    }
}
