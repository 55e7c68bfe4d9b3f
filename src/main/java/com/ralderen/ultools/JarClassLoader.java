/*
 * Loads classes and resources from a list of jar files, looking in the jars before asking the
 * parent loader. The jars are opened when added and stay open in jarFiles until removed. Their
 * order in that list is the search order, so the first jar holding an entry wins. Class loading
 * turns a dotted name into a .class entry path, reads the bytes with loadClassData, defines the
 * class and registers its package. Resource lookups normalize the path and build jar: URLs for
 * matching entries.
 */
package com.ralderen.ultools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.ralderen.ultools.collections.CompoundEnumeration;

@Deprecated
public class JarClassLoader extends ClassLoader {

    /**
     * Search order for classes and resources. The copy-on-write list lets lookups iterate a
     * snapshot while jars are added or removed, and lets removeJarFile remove entries inside its
     * own loop.
     */
    protected List<JarFile> jarFiles = new CopyOnWriteArrayList<JarFile> ();

    public JarClassLoader(String[] jarFileNames, ClassLoader parent) throws IOException {
        super( parent );
        init( jarFileNames );
    }

    /**
     * With no parent given, ClassLoader uses the system class loader as parent.
     */
    public JarClassLoader(String[] jarFileNames) throws IOException {
        init( jarFileNames );
    }

    /**
     * Each name is opened as a JarFile at once, so a missing or unreadable file throws IOException
     * out of the constructor.
     */
    private void init(String[] jarFileNames) throws IOException {
        for (int i = 0; i < jarFileNames.length; i++) {
            jarFiles.add( new JarFile( jarFileNames[ i ] ) );
        }
    }

    public void addJarFile(String jarFileName) throws IOException {
        jarFiles.add( new JarFile( jarFileName ) );
    }

    /**
     * Closes and drops every jar whose JarFile.getName equals the given name, so duplicates all
     * go. A failed close is printed and the jar stays removed.
     */
    public void removeJarFile(String jarFileName) {
        for (JarFile jarFile : jarFiles) {
            if (jarFile.getName().equals( jarFileName )) {
                jarFiles.remove( jarFile );
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts at index i of the search order, so index 0 gives the new jar priority over all
     * others.
     */
    public void addJarFileAt(int i, String jarFile) throws IOException {
        jarFiles.add( i, new JarFile( jarFile ) );
    }

    /**
     * Closes every jar first, then empties the list; a close failure is printed and does not stop
     * the others.
     */
    public void removeAllJars() {
        for (JarFile jarFile : jarFiles) {
            try {
                jarFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        jarFiles.clear();
    }

    @Override
    public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {
        Class<?> c = null;

        if ((c = findLoadedClass( name )) == null) {
            byte[] b = loadClassData( name );
            if (b != null) {
                c = defineClass( null, b, 0, b.length );
                definePackage( name );
            } else {
                c = super.loadClass( name ); // delegation
            }
            return c;
        }
        return c;
    }

    /**
     * Uses ClassLoader's default order instead: already loaded, then parent, and only then
     * findClass, which reads the jars.
     */
    protected Class<?> rootLoadClass(String name) throws ClassNotFoundException {
        return super.loadClass( name );
    }

    /**
     * Reached from the default loadClass when the parent fails. Unlike loadClass it passes the
     * name to defineClass, so bytes declaring another class fail. A class missing from every jar
     * throws ClassNotFoundException.
     */
    public Class<?> findClass(String name) throws ClassNotFoundException {

        Class<?> c = null;

        if ((c = findLoadedClass( name )) == null) {
            byte[] b = loadClassData( name );
            if (b == null) {
                throw new ClassNotFoundException( name );
            }
            c = defineClass( name, b, 0, b.length );
            definePackage( name );
        }
        return c;
    }

    /**
     * Registers the package of a class on first use, with all manifest attributes null. A name
     * without a dot is in the default package and is skipped; for a.b.C the package is a.b.
     */
    protected void definePackage(String className) {
        if (className.lastIndexOf( "." ) < 0) {
            return;
        }
        String packageName = className.substring( 0, className.lastIndexOf( "." ) );

        if (getPackage( packageName ) == null) {
            definePackage( packageName, null, null, null, null, null, null, null );
        }
    }

    /**
     * Returns the bytes of the first jar entry matching the name, or null when no jar has it;
     * com.x.Foo is looked up as com/x/Foo.class.
     */
    protected byte[] loadClassData(String name) {
        String realName = name.replace( '.', '/' );
        realName = realName + ".class";

        for (JarFile jarFile : jarFiles) {
            JarEntry entry = jarFile.getJarEntry( realName );
            if (entry != null) {
                try {
                    InputStream jis = jarFile.getInputStream( entry );
                    try {
                        // The buffer is sized from the entry's declared size. The loop keeps
                        // reading until the buffer is full or the stream ends, since one read may
                        // return fewer bytes.
                        byte[] buffer = new byte[ (int) entry.getSize() ];
                        BufferedInputStream is = new BufferedInputStream( jis );
                        int off = 0, n;
                        while (off < buffer.length && (n = is.read( buffer, off, buffer.length - off )) > 0) {
                            off += n;
                        }
                        return buffer;
                    } finally {
                        jis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }

    /**
     * @see java.lang.ClassLoader#getResource(java.lang.String) A URL for the
     *      resource or null.
     */
    public URL getResource(String name) {
        // Jar entries come before the parent's resources, matching the class loading order.
        URL result = implGetResource( name );
        if (result == null) {
            return super.getResource( name );
        }
        return result;
    }

    /**
     * Returns a URL for the first jar holding the normalized name, e.g. /img/a.png in /lib/x.jar
     * becomes jar:file:/lib/x.jar!/img/a.png; null or empty names give null.
     */
    protected URL implGetResource(String name) {
        name = normalize( name );

        if (name == null || name.length() == 0)
            return null;

        for (JarFile jf : jarFiles) {
            try {
                if (jf.getEntry( name ) == null)
                    continue;

                return new URL( "jar:file:" + jf.getName() + "!/" + name );

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    // Returns an Enumeration whose elements are URLs
    public Enumeration<URL> getResources(String name) throws IOException {
        // super.getResources asks the parent and this loader's findResources, which is not
        // overridden here, so base holds the parent's results; the jar URLs are placed first in
        // the array.
        Enumeration<URL> base = super.getResources( name );
        @SuppressWarnings("unchecked") Enumeration<URL>[] tmp = (Enumeration<URL>[]) new Enumeration<?> [] { implFindResources( name ),
                base };

        return new CompoundEnumeration( tmp );
    }

    /**
     * Drops one leading slash and folds each "/../" into the segment before it. For a/b/../c, i is
     * 3, the previous slash is at 1, and the path becomes a + /c = a/c. For b/../c there is no
     * earlier slash, so everything up to and including "/../" is cut, giving c.
     */
    protected static final String normalize(String path) {
        if (path == null || path.length() == 0)
            return path;

        if (path.charAt( 0 ) == '/')
            path = path.substring( 1 );

        final String SLASH_DOT_DOT_SLASH = "/../";
        int i = 0, limit = path.length();

        while (true) {
            i = path.indexOf( SLASH_DOT_DOT_SLASH, i );

            if (i < 0)
                return path;

            if (i > 0) {
                limit = path.lastIndexOf( '/', i - 1 );
                if (limit < 0) {
                    path = path.substring( i + 4 );
                    i = 0;
                } else if (path.indexOf( SLASH_DOT_DOT_SLASH, limit ) != 0) {
                    path = path.substring( 0, limit ) + path.substring( i + 3 );
                    i = 0;
                } else {
                    i += 3;
                }
            } else {
                i += 3;
            }
        } // end while
    }

    // Returns an enumeration listing the resources
    protected Enumeration<URL> implFindResources(String name) throws IOException {
        name = normalize( name );
        Vector<URL> v = new Vector<URL>( jarFiles.size() );

        if (name == null || name.length() == 0)
            return v.elements();

        for (JarFile jf : jarFiles) {
            try {
                if (jf.getEntry( name ) != null) {

                    v.add( new URL( "jar:file:" + jf.getName() + "!/" + name ) );
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return v.elements();
    }

    @Deprecated
    public void debug() {
        for (int i = 0; i < jarFiles.size(); i++) {
            JarFile jarFile = jarFiles.get( i );
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                System.err.println( "Listing " + entries.nextElement() );
            }
        }
    }
}
