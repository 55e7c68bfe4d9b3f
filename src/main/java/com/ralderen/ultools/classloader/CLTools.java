package com.ralderen.ultools.classloader;

import com.ralderen.ultools.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class CLTools {
    /**
     * Return a {@link ClassLoader} from a source path or the passed ClassLoader fallback
     * 
     * @param phpVosClassesPath must be a valid source path or <i>null</i> string or an empty string or the source
     *            searched is invalid, the fallBackClassLoader is returned
     * @param parent parent class loader, also returned as fallback
     * @return a valid ClassLoader
     */
    public static ClassLoader getClassLoader(String phpVosClassesPath, ClassLoader parent) {
        // A path that is the literal text "null" is treated like a missing path, so the caller
        // gets the parent loader back unchanged.
        if ((phpVosClassesPath == null) || (phpVosClassesPath.length() <= 0) || (phpVosClassesPath.equals("null"))) {
            return parent;
        }
        // Only the ".jar" suffix selects the jar loader; every other path is treated as a
        // directory.
        if (phpVosClassesPath.endsWith(".jar")) {
            try {
                // TODO analyse opportunity to cache the JAR into memory
                return new JarClassLoader(new String[] { phpVosClassesPath }, parent);
            } catch (IOException e) {
                // A jar that cannot be opened is logged and the parent is used, so callers never
                // receive null.
                LogFactory.getLog(CLTools.class).warn(e);
                return parent;
            }
        } else {
            File dir = new File(phpVosClassesPath);
            if (dir.isDirectory()) {
                // The passed parent is not used here; the directory loader delegates to the loader
                // that defined DirClassLoader.
                return new DirClassLoader(dir);
            } else {
                LogFactory.getLog(CLTools.class).warn("Directory not found: ", phpVosClassesPath);
            }
        }
        return parent;
    }

    /**
     * Try to load class clazz from several packages within the given classLoader
     * 
     * @param classLoader class loader used for the lookup
     * @param clazz qualified class name or final class name
     * @param packages package prefixes tried in order when clazz cannot be loaded as is
     * @return the loaded class
     * @throws ClassNotFoundException
     */
    public static Class<?> loadClassWithPrefixes(ClassLoader classLoader, String clazz, String[] packages)
            throws ClassNotFoundException {
        try {
            // The name is first tried as given, so a loadable qualified name always wins over any
            // prefixed match.
            return classLoader.loadClass(normalize(clazz));
        } catch (ClassNotFoundException cnfe1) {
            if (packages != null) {
                for (String packageName : packages) {
                    try {
                        // Prefixes are tried in array order and the first match is returned.
                        return classLoader.loadClass(normalize(packageName + "." + clazz));
                    } catch (ClassNotFoundException cnfe2) {
                        // try next package
                    }
                }
            }
            // With no prefixes, the message carries only the name, since there was no scope to
            // list.
            if ((packages == null) || (packages.length == 0)) {
                throw new ClassNotFoundException(normalize(clazz));
            }
            throw new ClassNotFoundException(normalize(clazz) + " within the following scope: "
                    + Arrays.toString(packages));
        }
    }

    /**
     * Strips all whitespace and collapses runs of dots and slashes into one dot, e.g. "
     * com/foo//Bar " gives "com.foo.Bar" and "pkg." + ".Bar" gives "pkg.Bar".
     */
    private static String normalize(String clz) {
        // remove whitespaces
        clz = clz.replaceAll("\\s", "");
        // Convert all dots into one. All Slashes and Backslashes into one dot
        clz = clz.replaceAll("[\\./\\\\]+", ".");
        return clz;
    }

}
