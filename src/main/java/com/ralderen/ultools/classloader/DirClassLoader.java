/*
 * Loads classes from .class files under one directory, mapping a binary name such as a.b.C to the
 * file a/b/C.class. loadClass looks in the directory before the parent, which is the loader that
 * loaded this class, so a class present in both places comes from the directory.
 */
package com.ralderen.ultools.classloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class DirClassLoader extends ClassLoader {
    public File classDir;

    public DirClassLoader(File classDir) {
        super(DirClassLoader.class.getClassLoader());
        this.classDir = classDir;
    }

    /**
     * @see java.lang.ClassLoader#findClass(java.lang.String)
     */
    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] b = loadClassData(name);
        if (b == null) {
            throw new ClassNotFoundException(name);
        }
        // Passing null as the name makes defineClass take the class name from the bytes
        // themselves.
        return defineClass(null, b, 0, b.length);
    }

    private byte[] loadClassData(String className) {
        // Dots become path separators, so a.b.C under /cls resolves to /cls/a/b/C.class.
        File sourceClass = new File(classDir, className.replace('.', '/') + ".class");
        byte[] buffer = null;
        try {
            buffer = new byte[(int) sourceClass.length()];
            try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(sourceClass))) {
                is.read(buffer);
            }
        } catch (Exception e) {
            // Any failure, including a missing file, ends as null, which both callers read as "not
            // in this directory".
            buffer = null;
        }
        return buffer;
    }

    /**
     * @see java.lang.ClassLoader#loadClass(java.lang.String)
     */
    @Override
    public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {

        // Returning an already defined class avoids defining the same name twice, which
        // defineClass would reject.
        Class<?> c = findLoadedClass(name);

        if (c != null) {
            return c;
        }

        byte[] b = loadClassData(name);

        if (b != null) {
            c = defineClass(null, b, 0, b.length);
        } else {
            // Only reached when the directory has no file for the name, for example java.lang
            // classes, which then go through the normal parent-first lookup.
            c = super.loadClass(name);
        }

        return c;
    }

}
