/*
 * Builds a tree of the libraries a class depends on by following manifest Class-Path entries.
 * computeExternalDependencies finds the jar or directory the class was loaded from and reads its
 * manifest. It makes one Dependency per Class-Path entry, then resolveClassPath places each file
 * and recurses into that library's own manifest. One map from entry text to Dependency is shared
 * through the recursion, so a repeated name reuses one object.
 */
package com.ralderen.ultools.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

/**
 * 
 * Midleware specific ToolKit that help parsing MANIFEST file 
 * 
 */
public class Dependency {

    private static final String JAR_SUFFIX = ".jar";
    /**
     * Length of the "jar:" prefix, stripped to turn a jar URL into the URL of the jar file.
     */
    private static final int JAR_PROTOCOL_LENGTH = "jar:".length();

    /**
     * Class-Path entries are separated by one or more whitespace characters.
     */
    private static final Pattern CLASSPATH_PATTERN = Pattern.compile("\\s+");

    /**
     * Get the root where a given class could be found. In essence this consist of getting the first folder or jar
     * containing the full package name (directories included) of this class/>.
     * $TOMCAT_HOME/bin/tomcat-core.jar/sapphire/kernel/ServerEnvironment.class 
     * ==> $TOMCAT_HOME/bin/tomcat-core.jar/.
     * $TOMCAT_HOME/classes/sapphire/kernel/ServerEnvironment.class 
     * ==> $TOMCAT_HOME/classes/.
     * @param classItem to be resolved
     * @return the jar file location of the given item.
     * @throws MalformedURLException 
     * @throws NullPointerException 
     */
    private static final URL computeRootClassPathURL(final Class<?> classItem) throws NullPointerException, MalformedURLException {
        // Looks the class file up next to the class itself, giving a URL such as
        // jar:file:/opt/lib/core.jar!/a/b/C.class or file:/opt/classes/a/b/C.class.
        final URL url = classItem.getResource(classItem.getSimpleName() + ".class");
        final String urlToString = url.toString();
        final int isInJar = urlToString.indexOf(JAR_SUFFIX + "!");
        if (isInJar > 0) {
            // For jar:file:/opt/lib/core.jar!/a/b/C.class, isInJar points at ".jar!", so the
            // result is file:/opt/lib/core.jar.
            return new URL(urlToString.substring(JAR_PROTOCOL_LENGTH, isInJar) + JAR_SUFFIX);
        }
        final Package p = classItem.getPackage();
        if (null == p) {
            return null;
        }
        final String packageNameAsPath = p.getName().replace('.', '/');
        // Uses the first occurrence of the package path; for file:/opt/classes/a/b/C.class and
        // package a.b this finds a/b.
        final int startPackage = urlToString.indexOf(packageNameAsPath);
        if (startPackage == - 1) {
            return null;
        } else if (startPackage == 0) {
            return new URL( "/");
        }
        // Drops the slash before the package path, giving file:/opt/classes for the example above.
        return new URL (urlToString.substring(0, startPackage - 1));
    }

    private static final Manifest getManifest (final URL rootURL) throws NullPointerException, IOException {
        Manifest manifest;
            // A root ending in .jar is read as an archive; any other root is treated as a
            // directory.
            if (rootURL.getPath().endsWith(JAR_SUFFIX)) {
                final JarFile jarFile = new JarFile(toFile(rootURL));
                try {
                    // The JarFile is closed in finally whether or not reading the manifest
                    // succeeds; a jar without a manifest yields null.
                    manifest = jarFile.getManifest();
                } finally {
                    jarFile.close();
                }
            } else {
                // Resources are in a visible folder
                try {
                    final FileInputStream inputStream = new FileInputStream(new File(toFile(rootURL), "META-INF/MANIFEST.MF"));
                    try{
                        manifest = new Manifest(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } catch (FileNotFoundException e) {
                    // A directory without META-INF/MANIFEST.MF counts as having no manifest rather
                    // than as an error.
                    manifest = null;
                }
            }
        return manifest;
    }

    private static File toFile(final URL url) {
        try {
            // File(URI) rejects URIs that are not plain file URIs, so both catches fall back to
            // the raw URL path.
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            return new File(url.getPath());
        } catch (IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }

    private URL getLibraryFileURL() throws MalformedURLException {
        return getFile().toURI().toURL();
    }

    private Manifest getManifest() throws IOException {
        return getManifest(getLibraryFileURL());
    }

    private File getLibraryDir() {
        final File file = getFile();
        // The library's own Class-Path entries are resolved against this directory, the folder
        // holding the library file.
        return file.getAbsoluteFile().getParentFile();
    }

    private void resolveClassPath (final File rootDir, final Map<String, Dependency> knownDependencies) throws IOException {
        // Presence comes from whether the file exists under rootDir; classPath is cleared so a
        // repeated call does not keep old entries.
        setFile(new File(rootDir, getFileName()));
        classPath.clear();
        // Missing libraries and libraries without a manifest stay leaves with no children.
        if (isPresent()) {
            final Manifest manifest = getManifest();
            if (null != manifest) {
                final File libraryDir = getLibraryDir();
                loadManifest(manifest);
    
                for (final String subLib : classPath) {
                    final Dependency existingDependency = knownDependencies.get(subLib);
                    if (null == existingDependency) {
                        final Dependency newDependency = new Dependency (subLib);
                        // Registering before recursing stops cyclic Class-Path references: when a
                        // library names one already in the map, it reuses that object instead of
                        // descending again.
                        knownDependencies.put(subLib, newDependency);
                        newDependency.resolveClassPath(libraryDir, knownDependencies);
                        addDependency(newDependency);
                    } else {
                        addDependency(existingDependency);
                    }
                }
            }
        }
    }

    private static final void fetchClassPathEntry (final Manifest manifest, final Collection<String> output) throws NullPointerException {
            final Attributes mainAttributes = manifest.getMainAttributes();
            if (mainAttributes.containsKey(Attributes.Name.CLASS_PATH)) {
                // Trimming first avoids an empty first entry when the value starts with
                // whitespace; " a.jar  lib/b.jar " splits into a.jar and lib/b.jar.
                final String classPath = mainAttributes.getValue(Attributes.Name.CLASS_PATH).trim();
                if (classPath.length() != 0) {
                    for (final String classPathEntry : CLASSPATH_PATTERN.split(classPath)) {
                        output.add(classPathEntry);
                    }
                }
            }
    }

    /**
     * Raw Class-Path entries of this library, refilled on each resolveClassPath call.
     */
    private final Collection<String> classPath = new ArrayList<String>();

    private void loadManifest (final Manifest manifest) throws NullPointerException {
        fetchClassPathEntry(manifest, classPath);
        // Version is the Implementation-Version attribute, or null when the manifest lacks it.
        setVersion(manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION));
    }

    /**
     * Carefully enough this tool is designed to compute the full list of libraries used by a given item.
     * specified by the related class passed in argument
     * @param classItem the item to resolve
     * @return the list of all resolved dependencies.
     * @throws NullPointerException 
     */
    public final static Collection<Dependency> computeExternalDependencies (final Class<?> classItem) throws NullPointerException {
        try {
            final URL rootURL = computeRootClassPathURL(classItem);
            // Null also comes back when the class has no package or its package path is not found
            // in the URL.
            if (null == rootURL) {
                return null;
            }
            final Collection<Dependency> result = new ArrayList<Dependency>();
            final Manifest manifest = getManifest(rootURL);
            if (null != manifest) {
                final Collection<String> bufferClassPathEntries = new ArrayList<String>();
                fetchClassPathEntry(manifest, bufferClassPathEntries);
                if (!bufferClassPathEntries.isEmpty()) {
                    // Top-level entries are relative to the root's folder: /opt/lib for
                    // /opt/lib/core.jar, or /opt for the directory /opt/classes.
                    final File rootDir = new File(rootURL.toURI()).getAbsoluteFile().getParentFile();
                    final HashMap<String, Dependency> jarNames = new HashMap<String, Dependency>();
                    for (final String classPathEntry : bufferClassPathEntries) {
                        result.add(new Dependency(classPathEntry));
                    }
                    // All top-level entries are registered before any is resolved, so a library
                    // naming a sibling entry links to that same object instead of creating a copy.
                    for (final Dependency dependency : result) {
                        jarNames.put(dependency.getFileName(), dependency);
                    }
                    for (final Dependency dependency : result) {
                        dependency.resolveClassPath(rootDir, jarNames);
                    }
                }
            }
            return result;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a URI or I/O failure whose stack trace was printed; a root with no
        // manifest or no Class-Path gives an empty list instead.
        return null;
    }

    /**
     * Child libraries in the order their manifest lists them.
     */
    private final List<Dependency> dependencies = new ArrayList<Dependency>();
    private final String fileName;
    private File file;
    private String version;
    /**
     * Stays false until setFile finds the file on disk.
     */
    private boolean present = false;

    private Dependency(final String jarName) {
        this.fileName =  jarName;
    }

    public String getFileName() {
        return fileName;
    }

    private final void addDependency (Dependency d) {
        dependencies.add(d);
        
    }

    public boolean isPresent() {
        return present;
    }

    private void setPresent(boolean present) {
        this.present = present;
    }


    public List<Dependency> getDependencies() {
        // Callers get a read-only view, so only resolveClassPath can add children.
        return Collections.unmodifiableList(dependencies);
    }


    @Override
    public String toString() {
        // Produces forms such as "b.jar", "b.jar (missing)", "b.jar (1.2)" or "b.jar (1.2 -
        // missing)".
        if (null == getVersion()) {
            if (isPresent()) {
                return getFileName();
            } else {
                return getFileName() + " (missing)";
            }
        } else if (isPresent()) {
            return getFileName() + " (" + getVersion() + ")";
        } else {
            return getFileName() + " (" + getVersion() + " - missing)";
        }
    }

    public String getVersion() {
        return version;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    public File getFile() {
        return file;
    }

    private void setFile(File file) throws NullPointerException {
        this.file = file;
        // Presence is checked once here and is not refreshed if the file later appears or
        // disappears.
        setPresent(file.exists());
    }



}
