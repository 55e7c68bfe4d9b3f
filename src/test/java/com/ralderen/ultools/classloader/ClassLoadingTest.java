/*
 * Copies BiDirectionTable's class file into a plain class folder and into a jar. It then checks
 * that CLTools and RalderenClassLoader define their own copy of the class from each, distinct from
 * the one on the test classpath, and that resources and parent fallback behave. It also checks
 * that unusable paths give back the parent loader, and how loadClassWithPrefixes resolves short
 * names, qualified names and names separated by slashes or backslashes. The @Before method
 * rebuilds both copies in a fresh temporary folder for every test.
 */
package com.ralderen.ultools.classloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.ultools.BiDirectionTable;
import com.ralderen.ultools.RalderenClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Class folders and jars opened through CLTools, with a copy of BiDirectionTable's class file. */
public class ClassLoadingTest {

    /**
     * ENTRY is the resource path of the class file: the name with dots replaced by slashes, plus
     * ".class".
     */
    private static final String NAME = BiDirectionTable.class.getName();
    private static final String ENTRY = NAME.replace('.', '/') + ".class";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The parent of every loader built here; it also sees the classpath's BiDirectionTable.
     */
    private final ClassLoader parent = getClass().getClassLoader();
    private File dir;
    private File jar;

    @Before
    public void makeFolderAndJar() throws Exception {
        byte[] bytes;
        // Reads the class bytes from the test classpath through the parent.
        try (InputStream in = parent.getResourceAsStream(ENTRY)) {
            bytes = in.readAllBytes();
        }
        dir = tmp.newFolder("classes");
        File cls = new File(dir, ENTRY);
        // Creates the package directories the class file must sit in.
        cls.getParentFile().mkdirs();
        Files.write(cls.toPath(), bytes);
        jar = new File(tmp.getRoot(), "plugin.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry(ENTRY));
            out.write(bytes);
            // A plain resource next to the class, for the resource lookups.
            out.putNextEntry(new JarEntry("conf/app.properties"));
            out.write("name=plugin\n".getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** Loads the class twice, checks it comes from the loader and works. */
    private static void assertOwnClass(ClassLoader loader) throws Exception {
        Class<?> c = loader.loadClass(NAME);
        assertSame(loader, c.getClassLoader());
        // A Class different from the classpath one shows that the loader defined the class itself
        // instead of handing it to the parent.
        assertNotSame(BiDirectionTable.class, c);
        // Repeated loads and Class.forName must return the same Class object.
        assertSame(c, loader.loadClass(NAME));
        assertSame(c, Class.forName(NAME, true, loader));
        // Reflection is needed because this copy cannot be cast to the test's own BiDirectionTable
        // type.
        Object table = c.getConstructor().newInstance();
        c.getMethod("put", String.class, String.class).invoke(table, "a", "b");
        assertEquals("a", c.getMethod("getul", String.class).invoke(table, "b"));
    }

    @Test
    public void classFolder() throws Exception {
        ClassLoader loader = CLTools.getClassLoader(dir.getPath(), parent);
        assertTrue(loader instanceof DirClassLoader);
        assertOwnClass(loader);
        // classes missing from the folder come from the parent
        assertSame(String.class, loader.loadClass("java.lang.String"));
        // RalderenClassLoader over the same folder must behave the same way.
        assertOwnClass(new RalderenClassLoader(dir));
    }

    @Test
    public void jarClassesAndResources() throws Exception {
        ClassLoader loader = CLTools.getClassLoader(jar.getPath(), parent);
        assertTrue(loader instanceof JarClassLoader);
        assertOwnClass(loader);
        // The leading slash and ".." segments are resolved, and a resource from the jar has a jar
        // URL.
        URL url = loader.getResource("/conf/x/../app.properties");
        assertEquals("jar", url.getProtocol());
        try (InputStream in = loader.getResourceAsStream("conf/app.properties")) {
            assertEquals("name=plugin\n", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        // jar first, then the parent's copy
        List<URL> all = Collections.list(loader.getResources(ENTRY));
        assertEquals(2, all.size());
        assertTrue(all.get(0).toString(), all.get(0).toString().startsWith("jar:file:" + jar.getPath()));
        assertEquals(parent.getResource(ENTRY), all.get(1));
        // not in the jar: the parent's resource
        String onlyParent = ClassLoadingTest.class.getName().replace('.', '/') + ".class";
        // A resource missing from the jar gives the parent's URL.
        assertEquals(parent.getResource(onlyParent), loader.getResource(onlyParent));
        // A resource found nowhere gives an empty enumeration.
        assertFalse(loader.getResources("conf/none").hasMoreElements());
    }

    @Test
    public void unusablePathsGiveParent() throws Exception {
        File broken = tmp.newFile("broken.jar");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.ISO_8859_1));
        // null, empty, the text "null", a missing folder, a missing jar and a file that is not a
        // zip each give back the parent itself.
        for (String path : new String[] { null, "", "null", new File(tmp.getRoot(), "none").getPath(),
                new File(tmp.getRoot(), "none.jar").getPath(), broken.getPath() }) {
            assertSame(path, parent, CLTools.getClassLoader(path, parent));
        }
    }

    @Test
    public void loadClassWithPrefixes() throws Exception {
        String[] scope = { "java.util", "com.ralderen.ultools" };
        // A short name is tried under the scope's prefixes until one loads.
        assertSame(BiDirectionTable.class, CLTools.loadClassWithPrefixes(parent, "BiDirectionTable", scope));
        // Leading spaces are trimmed, and slashes, single or doubled, count as package separators.
        assertSame(BiDirectionTable.class, CLTools.loadClassWithPrefixes(parent, " com/ralderen//ultools.BiDirectionTable", null));
        // a qualified name wins over the prefixes
        assertSame(java.util.List.class, CLTools.loadClassWithPrefixes(parent, "java.util.List", new String[] { "com" }));
        try {
            CLTools.loadClassWithPrefixes(parent, "Missing", scope);
            fail();
        } catch (ClassNotFoundException e) {
            // When nothing loads, the message lists the scope; with an empty scope it is just the
            // name.
            assertEquals("Missing within the following scope: [java.util, com.ralderen.ultools]", e.getMessage());
        }
        try {
            CLTools.loadClassWithPrefixes(parent, "Missing", new String[0]);
            fail();
        } catch (ClassNotFoundException e) {
            assertEquals("Missing", e.getMessage());
        }
    }

    @Test
    public void backslashSeparatedName() throws Exception {
        // Backslashes also count as package separators.
        assertSame(BiDirectionTable.class, CLTools.loadClassWithPrefixes(parent, "com\\ralderen\\ultools\\BiDirectionTable", null));
    }

    @Test
    public void jarClassInTheDefaultPackage() throws Exception {
        File src = tmp.newFile("Plain.java");
        Files.write(src.toPath(), "public class Plain {}".getBytes(StandardCharsets.ISO_8859_1));
        // The system compiler builds a class with no package, and 0 means it succeeded. This needs
        // a JDK at test time.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", tmp.getRoot().getPath(), src.getPath()));
        File plain = new File(tmp.getRoot(), "plain.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(plain))) {
            out.putNextEntry(new JarEntry("Plain.class"));
            out.write(Files.readAllBytes(new File(tmp.getRoot(), "Plain.class").toPath()));
        }
        // An entry with no directory part, for the default package, loads from the jar too.
        assertEquals("Plain", CLTools.getClassLoader(plain.getPath(), parent).loadClass("Plain").getName());
    }
}
