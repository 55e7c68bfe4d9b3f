/*
 * Checks the version output of several libraries. It swaps System.out for a buffer and matches the
 * tail of what each main prints: a "Version :" line, a "name,version" line, then one " +--- " line
 * per dependency, two spaces deeper for each level. It also checks three more cases: a required
 * version above the shipped one raises DependencyError; "-r" lists the Class-Path tree of jars
 * written to a temporary folder and loaded through an isolated class loader; and "-s" opens a
 * window holding a JTree when a display exists.
 */
package com.ralderen.ultools.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.fixsender.ULFixSender;
import com.ralderen.ultools.engines.common.PersistenceLibrary;
import com.ralderen.ultools.engines.fixengine.ULFixLibrary;
import com.ralderen.ultools.engines.fixengine.UTCLibrary;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionPrinterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private interface Main {
        void run() throws Exception;
    }

    /**
     * Runs main with System.out sent to an autoflushing UTF-8 buffer, and restores the old stream
     * in finally even when main throws. CRLF becomes LF so the expected strings can use "\n" on
     * every platform. System.out is global, so output from any other thread during the run is
     * captured too.
     */
    private static String capture(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString("UTF-8").replace("\r\n", "\n");
    }

    @Test
    public void eachLibraryPrintsItsVersionAndDependencyTree() throws Exception {
        String core = capture(() -> ULToolsCommonsCore.main(new String[0]));
        // endsWith is used because lines printed before "Version :", such as the "Class :" line
        // seen for the sender, are not part of this check.
        assertTrue(core, core.endsWith("Version : 1.37\nultools-commons-core,1.37\n"));

        String utc = capture(() -> UTCLibrary.main(new String[0]));
        assertTrue(utc, utc.endsWith("Version : 1.1\nfixengine-utc,1.1\n"));

        String persistence = capture(() -> PersistenceLibrary.main(new String[0]));
        assertTrue(persistence, persistence.endsWith("Version : 1.5\nengines-commons-persistence,1.5\n +--- ultools-commons-core,1.37\n"));

        String ulfix = capture(() -> ULFixLibrary.main(new String[0]));
        assertTrue(ulfix, ulfix.contains("Version : 1.1\nulfix,1.1\n"));
        assertTrue(ulfix, ulfix.contains(" +--- fixengine-utc,1.1\n"));
        // The persistence subtree sits under ulfix, so its own dependency is indented one level
        // deeper, with three spaces before "+---".
        assertTrue(ulfix, ulfix.contains(" +--- engines-commons-persistence,1.5\n   +--- ultools-commons-core,1.37\n"));

        String sender = capture(() -> ULFixSender.Version.main(new String[0]));
        assertTrue(sender, sender.contains("Class : ULFixSender\nVersion : 1.3\nul-fixsender,1.3\n"));
        assertTrue(sender, sender.contains(" +--- ulfix,1.1\n   +--- "));
        assertTrue(sender, sender.contains("     +--- ultools-commons-core,1.37\n"));
        // Fixes the whole sender output at 12 lines, so a dependency printed twice or dropped
        // fails the test; split drops the empty string after the final newline.
        assertEquals(sender, 12, sender.split("\n").length);
    }

    @Test
    public void requiredVersionAboveTheShippedOneOrMissingDependsFails() {
        // A required version below the shipped one is accepted, and getLibraryVersion reports the
        // shipped "1.1", not the requested "1.0.9".
        assertEquals("1.1", new ULFixLibrary("1.0.9").getLibraryVersion());
        try {
            // Versions compare part by part as numbers: 1 equals 1, then 10 is above 5. As plain
            // strings, "1.10" would sort below "1.5" and the check would pass.
            new PersistenceLibrary("1.10");
            fail("1.10 sorts above 1.5");
        } catch (DependencyError e) {
            assertEquals("1.5", e.getFoundVersion());
        }
        try {
            // An anonymous subclass whose name has no .depends resource must fail with that name
            // as the dependency.
            new ULLibrary("no-such-library") {
            };
            fail("a library without a .depends resource");
        } catch (DependencyError e) {
            assertEquals("no-such-library", e.getDependency());
        }
    }

    /**
     * Builds core.jar from the common classes and resources in the directory ULLibrary was loaded
     * from, with the given Class-Path. It loads ULToolsCommonsCore through a loader with a null
     * parent, so the class comes from this jar rather than the test class path. main is invoked
     * with "-r"; the (Object) cast passes the array as one argument instead of spreading it as
     * varargs.
     */
    private String dashR(File dir, String classPath) throws Exception {
        File jar = new File(dir, "core.jar");
        writeJar(jar, classPath, null, Paths.get(ULLibrary.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        // Closing the loader releases the jar it opened.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
            Class<?> main = loader.loadClass(ULToolsCommonsCore.class.getName());
            return capture(() -> main.getMethod("main", String[].class).invoke(null, (Object) new String[] { "-r" }));
        }
    }

    @Test
    public void dashRPrintsTheJarClassPathTree() throws Exception {
        // dep.jar holds only a manifest with version 2.0, and gone.jar is never written, so the
        // tree should show one version and one "missing".
        writeJar(folder.newFile("dep.jar"), "", "2.0", null);
        // two spaces between the entries, as the manifest format allows
        String out = dashR(folder.getRoot(), "dep.jar  gone.jar");
        // Each Class-Path entry is looked up beside core.jar. A found jar shows its
        // Implementation-Version in parentheses; an absent one shows "(missing)".
        assertTrue(out, out.endsWith("ultools-commons-core,1.37\n +--- Classpath dependencies\n   +--- dep.jar (2.0)\n   +--- gone.jar (missing)\n"));
    }

    @Test
    public void dashRStopsOnJarsThatListEachOtherInAFolderWithASpace() throws Exception {
        // The folder name holds a space, so finding a.jar and b.jar must cope with it in the path.
        File dir = folder.newFolder("my libs");
        writeJar(new File(dir, "a.jar"), "b.jar", null, null);
        writeJar(new File(dir, "b.jar"), "a.jar", null, null);
        String out = dashR(dir, "a.jar");
        // a.jar lists b.jar and b.jar lists a.jar. The tree prints a.jar again at the third level
        // and stops there instead of looping.
        assertTrue(out, out.endsWith("   +--- a.jar\n     +--- b.jar\n       +--- a.jar\n"));
    }

    @Test
    public void dashSOpensTheTreeWindow() throws Exception {
        // Skipped on machines without a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        capture(() -> Helper.printVersion(new PersistenceLibrary("1.5"), new String[] { "-s" }));
        JFrame frame = null;
        // Scans every frame; if several visible frames carry the title, the last one found is
        // kept.
        for (Frame f : Frame.getFrames()) {
            if (f.isVisible() && f.getTitle().startsWith("UL Library Information")) {
                frame = (JFrame) f;
            }
        }
        assertTrue("no window", frame != null);
        try {
            // The JTree may be nested inside panels, so find searches the whole component tree.
            JTree tree = (JTree) find(frame.getContentPane(), JTree.class);
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            assertEquals("engines-commons-persistence (1.5)", root.toString());
            assertEquals("ultools-commons-core (1.37)", root.getChildAt(0).toString());
        } finally {
            JFrame shown = frame;
            // Disposes the window on the event thread and waits for it, so the window is gone
            // before the next test.
            SwingUtilities.invokeAndWait(shown::dispose);
        }
    }

    /**
     * Depth-first search that tests each child before descending into it, returning the first
     * component of the given type, or null when there is none.
     */
    private static java.awt.Component find(java.awt.Container c, Class<?> type) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof java.awt.Container) {
                java.awt.Component found = find((java.awt.Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A jar with the given Class-Path and version, holding the common classes and the resources of classes. */
    private static void writeJar(File file, String classPath, String version, Path classes) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Class-Path is always written, even when empty, as for dep.jar.
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
        if (version != null) {
            manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        }
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest)) {
            // With no class directory the jar holds only its manifest.
            if (classes == null) {
                return;
            }
            // Files.list is not recursive, so only files directly inside these two directories are
            // copied. Entry names use "/", as jar entries require.
            for (String dir : new String[] { "com/ralderen/ultools/common", "resources" }) {
                try (Stream<Path> files = Files.list(classes.resolve(dir))) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        out.putNextEntry(new JarEntry(dir + "/" + p.getFileName()));
                        out.write(Files.readAllBytes(p));
                        out.closeEntry();
                    }
                }
            }
        }
    }
}
