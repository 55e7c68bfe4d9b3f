/*
 * Checks that OutputStreamFactory.createOutputStream picks a stream class from the "bufferimpl"
 * preference and that each choice hands every byte to the target unchanged and in order.
 * Preferences are built in memory with SimplePreferences, and the buffer settings go in its
 * "buffer" child node. Each case gets a fresh temporary folder for disk buffers. The last test
 * checks that the old top-level "diskbuffer" and "path" keys are moved into that node.
 */
package com.ralderen.ultools.io.outputstream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralderen.ultools.prefs.SimplePreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OutputStreamFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * IMPLS and CLASSES are parallel arrays: CLASSES[i] is the simple class name expected for
     * IMPLS[i], so "unknown" is expected to fall back to the same class as "backgroundbuffer", and
     * "diskbuffer" and "configurablediskbuffer" share one class.
     */
    private static final String[] IMPLS = { "backgroundbuffer", "nobuffer", "javabuffer", "newbackgroundbuffer",
            "diskbuffer", "configurablediskbuffer", "improvedbuffer", "newdiskbuffer", "unknown" };

    private static final String[] CLASSES = { "BackgroundBufferedOutputStream", "ByteArrayOutputStream",
            "BufferedOutputStream", "BackgroundBufferedOutputStreamConfRead", "MemoryAndFileBufferOutputStream",
            "MemoryAndFileBufferOutputStream", "ImprovedBufferOutputStream", "NewMemoryAndFileBufferOutputStream",
            "BackgroundBufferedOutputStream" };

    /**
     * Byte i is i*17+5 cut to a byte, so neighbouring bytes differ and a dropped or swapped chunk
     * changes the array; for example i=15 gives 260, stored as 4, and because 17 is odd the
     * pattern repeats only every 256 bytes.
     */
    private static byte[] data(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 17 + 5);
        }
        return b;
    }

    @Test(timeout = 30000)
    public void everyBufferImplDeliversAllBytesInOrder() throws Exception {
        byte[] d = data(6000);
        // Each of the nine choices runs with backward on and off, so the loop makes 18 streams,
        // each with its own folder and preferences.
        for (boolean backward : new boolean[] { true, false }) {
            for (int i = 0; i < IMPLS.length; i++) {
                String k = IMPLS[i] + " backward=" + backward;
                File folder = tmp.newFolder();
                Preferences prefs = new SimplePreferences();
                prefs.put("bufferimpl", IMPLS[i]);
                prefs.putBoolean("backward", backward);
                Preferences node = prefs.node("buffer");
                node.put("path", folder.getPath());
                node.putInt("maxSize", 8192);
                node.putInt("maxRead", 1000);
                node.putInt("maxMemSize", 1024);
                ByteArrayOutputStream target = new ByteArrayOutputStream();
                OutputStream os = OutputStreamFactory.createOutputStream(prefs, target, "sess");
                // With backward false the class for the "new..." choices is not pinned, so for
                // those cases only the delivered bytes are checked.
                if (backward || !IMPLS[i].startsWith("new")) {
                    assertEquals(k, CLASSES[i], os.getClass().getSimpleName());
                }
                // The mixed writes cover 100 + 1 + 7*700 + 999 = 6000 bytes, with a flush in
                // between.
                os.write(d, 0, 100);
                os.write(d[100]);
                os.flush();
                // Offsets run 101, 801, ... 4301, so the seventh chunk ends at 5001, where the
                // final 999-byte write picks up.
                for (int off = 101; off < 5001; off += 700) {
                    os.write(d, off, 700);
                }
                os.write(d, 5001, 999);
                os.close();
                // The target is read only after close, so bytes still held in a buffer must be
                // delivered by close.
                assertArrayEquals(k, d, target.toByteArray());
            }
        }
    }

    @Test(timeout = 10000)
    public void newBackgroundBufferWithOwnMaxReadBuffersUpToMaxSize() throws Exception {
        Preferences prefs = new SimplePreferences();
        prefs.put("bufferimpl", "newbackgroundbuffer");
        // Only maxSize and maxRead are set here; no path is given and backward keeps its default.
        prefs.node("buffer").putInt("maxSize", 4096);
        prefs.node("buffer").putInt("maxRead", 100);
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        OutputStream os = OutputStreamFactory.createOutputStream(prefs, target, "sess");
        assertTrue(os instanceof BackgroundBufferedOutputStreamConfRead);
        byte[] d = data(1000);
        os.write(d, 0, 1000);
        // buffered, not sent straight through
        assertEquals(0, target.size());
        os.close();
        assertArrayEquals(d, target.toByteArray());
    }

    @Test(timeout = 10000)
    public void oldStyleDiskBufferPreferencesAreMigrated() throws Exception {
        File folder = tmp.newFolder();
        Preferences prefs = new SimplePreferences();
        // Old-style settings: a top-level "diskbuffer" flag and "path" with no "bufferimpl" key,
        // which the factory is expected to turn into MemoryAndFileBufferOutputStream.
        prefs.putBoolean("diskbuffer", true);
        prefs.put("path", folder.getPath());
        OutputStream os = OutputStreamFactory.createOutputStream(prefs, new ByteArrayOutputStream(), "old");
        assertTrue(os instanceof MemoryAndFileBufferOutputStream);
        assertNull(prefs.get("path", null));
        assertEquals(folder.getPath(), prefs.node("buffer").get("path", null));
        // Creating the stream is expected to make exactly one file in the folder, named after the
        // session argument ("old" gives the prefix "old_").
        String[] files = folder.list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].startsWith("old_"));
        os.close();

        // a path already in the node wins, the top-level one stays
        prefs.put("bufferimpl", "newdiskbuffer");
        prefs.put("path", "elsewhere");
        os = OutputStreamFactory.createOutputStream(prefs, new ByteArrayOutputStream(), "new");
        assertEquals("elsewhere", prefs.get("path", null));
        // The file sits under the node's path, not under the top-level "elsewhere".
        assertEquals(folder.getPath(), ((NewMemoryAndFileBufferOutputStream) os).getFile().getParent());
        os.close();
    }
}
