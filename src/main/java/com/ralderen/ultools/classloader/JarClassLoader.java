package com.ralderen.ultools.classloader;

import java.io.IOException;

/**
 * get overridden by new API
 * 
 * TODO:A provide deprecated annotation
 */
public class JarClassLoader extends com.ralderen.ultools.JarClassLoader {

    /**
     * Keeps this package's loader name; all behaviour comes from
     * com.ralderen.ultools.JarClassLoader.
     */
    public JarClassLoader(String[] jarFileNames, ClassLoader parent) throws IOException {
        super(jarFileNames, parent);
    }

    public JarClassLoader(String[] jarFileNames) throws IOException {
        super(jarFileNames);
    }

}
