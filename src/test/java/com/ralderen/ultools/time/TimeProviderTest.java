/*
 * Builds time providers from a [trace/time] INI section through TimeProviderFactory. The provider
 * and correction keys choose the nano variants, and a class key with an optional source folder
 * loads a named class. Unknown or empty settings return the given fallback instance itself. Every
 * provider built is also checked to follow the wall clock.
 */
package com.ralderen.ultools.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.classloader.DirClassLoader;
import com.ralderen.ultools.prefs.InitFilePreferences;
import com.ralderen.ultools.time.impl.CorrectedNanoTimeProvider;
import com.ralderen.ultools.time.impl.GapFixingNanoTimeProvider;
import com.ralderen.ultools.time.impl.NanoTimeProvider;
import com.ralderen.ultools.time.impl.SystemTimeProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Time providers chosen from [x/time]-like settings, as TraceFile reads them. */
public class TimeProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Compared by identity, so fallback cases must return this exact object.
     */
    private final TimeProvider fallback = new SystemTimeProvider();

    private TimeProvider fromSettings(String body) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("[trace/time]\n" + body).getBytes(StandardCharsets.ISO_8859_1));
        // The slash separator keeps "trace/time" as the path trace, then time.
        Preferences p = InitFilePreferences.createPrefWithSlash(new InitFile(f.getPath())).node("trace").node("time");
        return TimeProviderFactory.newTimeProvider(p, TimeChangeNotifiable.NOOP_NOTIFIER, fallback);
    }

    /** Follows the wall clock within a few ms, never goes back, micro part in range. */
    private static void assertTracksClock(TimeProvider t) throws Exception {
        long last = t.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            // The short sleep lets time advance between readings, so going backwards would show.
            Thread.sleep(3);
            long now = t.currentTimeMillis();
            assertTrue(now >= last);
            assertTrue(t.getClass() + " off by " + (now - System.currentTimeMillis()), Math.abs(now - System.currentTimeMillis()) <= 50);
            assertTrue(t.getMicroseconds() >= 0 && t.getMicroseconds() < 1000);
            last = now;
        }
        assertTrue(Math.abs(t.getError()) <= 50);
    }

    @Test
    public void providersFromSettings() throws Exception {
        // provider=nano without a correction key gives the gap-fixing variant; correction=regular
        // gives the corrected one, and off gives plain nano.
        TimeProvider t = fromSettings("provider=nano\n");
        assertEquals(GapFixingNanoTimeProvider.class, t.getClass());
        assertTracksClock(t);
        t = fromSettings("provider=nano\ncorrection=regular\nmilliThreshold=2\nwarningThreshold=100\n");
        assertEquals(CorrectedNanoTimeProvider.class, t.getClass());
        assertTracksClock(t);
        t = fromSettings("provider=nano\ncorrection=off\n");
        assertEquals(NanoTimeProvider.class, t.getClass());
        assertTracksClock(t);
        assertTrue(t.supportsMicrosecond());
    }

    @Test
    public void fallbacks() throws Exception {
        assertSame(fallback, fromSettings("provider=milli\n"));
        assertSame(fallback, fromSettings("provider=other\ncorrection=regular\n"));
        assertSame(fallback, fromSettings(""));
        // A null node gives the shared SYSTEM_TIME, whose micro part is always 0 here.
        assertSame(TimeProviderFactory.SYSTEM_TIME, TimeProviderFactory.newTimeProvider(null));
        assertTracksClock(TimeProviderFactory.SYSTEM_TIME);
        assertEquals(0, TimeProviderFactory.SYSTEM_TIME.getMicroseconds());
    }

    @Test
    public void classFromSourceFolder() throws Exception {
        String name = SystemTimeProvider.class.getName();
        File dir = tmp.newFolder("providers");
        // The class file is copied into its package folders so that DirClassLoader can find it by
        // name.
        File cls = new File(dir, name.replace('.', '/') + ".class");
        cls.getParentFile().mkdirs();
        try (InputStream in = SystemTimeProvider.class.getResourceAsStream("SystemTimeProvider.class")) {
            Files.copy(in, cls.toPath());
        }
        // class plus source wins over provider=nano, and the class is defined by DirClassLoader
        // and not by the application loader.
        TimeProvider t = fromSettings("class=" + name + "\nsource=" + dir.getPath() + "\nprovider=nano\n");
        assertEquals(name, t.getClass().getName());
        assertTrue(t.getClass().getClassLoader() instanceof DirClassLoader);
        assertTracksClock(t);
        // same class from the application's class path when no source is given
        t = fromSettings("class=" + NanoTimeProvider.class.getName() + "\n");
        assertEquals(NanoTimeProvider.class, t.getClass());
        // A new instance is built even though no source is given, so it is not the fallback.
        assertNotSame(fallback, t);
        // a class that cannot be loaded: the provider keys decide
        t = fromSettings("class=no.such.Provider\nprovider=nano\ncorrection=off\n");
        assertEquals(NanoTimeProvider.class, t.getClass());
    }

    @Test
    public void nanoProviderErrorAfterItsFirstReading() {
        NanoTimeProvider t = new NanoTimeProvider();
        // One reading is taken first; after it the reported error must be within 50 ms.
        t.currentTimeMillis();
        assertTrue("error " + t.getError(), Math.abs(t.getError()) <= 50);
    }
}
