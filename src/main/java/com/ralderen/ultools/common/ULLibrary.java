/*
 * Describes a library by name and version and builds its tree of dependent libraries from
 * classpath resources. Construction works out the version and rejects it when it is older than the
 * one required. It then calls recomputeDependencies, which reads a .depends properties file. For
 * each entry there, it loads that library's .properties file to find its descriptor class and
 * constructs it reflectively. Descriptors and errors that come from another class loader are
 * copied through reflection. Equality and hashing use the name only, so getFlatDependencies merges
 * a library that appears under several parents.
 */
package com.ralderen.ultools.common;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ULLibrary {

	/**
	 * Shared by all instances and set to true by any recomputeDependencies call made with
	 * checkAvailability false. Nothing shown resets it, so from then on load failures become
	 * placeholders even for libraries that asked for checking.
	 */
	private static boolean optionalDependencies = false;

	public static final String RESOURCES_PREFIX		= "/resources/";
	public static final String DEPENDS_SUFFIX		= ".depends";
	public static final String PROPERTIES_SUFFIX	= ".properties";

	public static final String LIBRARY_CLASS_KEY	= "library-classname";

	// dependencies of the library
	private final List<ULLibrary> dependencies = new ArrayList<ULLibrary>();
	/**
	 * Filled only by computeExternalDependencies and empty until it is called.
	 */
	private final List<Dependency> externalDependencies = new ArrayList<Dependency>();

	private final String libName;
	private final String libVersion;

	/**
	 * Builds a bare descriptor with no dependency lookup and no version check; used for
	 * placeholders and for local copies of descriptors from another class loader.
	 */
	private ULLibrary(final String libraryName, final String libraryVersion) {
		this.libName = libraryName;
		this.libVersion = libraryVersion;
	}

	protected ULLibrary(final String libraryName) throws DependencyError {
		this(libraryName, null, null, null, false);
	}

	protected ULLibrary(final String libraryName, final String requiredVersion, final boolean checkAvailability) throws DependencyError {
		this(libraryName, null, requiredVersion, null, checkAvailability);
	}

	/**
	 * When libraryVersion is null, the version comes from getRevision() through
	 * Helper.extractVersion. Because getRevision is called during construction, an override cannot
	 * rely on subclass fields, which are not yet initialised. A DependencyError is thrown when the
	 * comparator orders requiredVersion after the found version.
	 */
	protected ULLibrary(final String libraryName, final String libraryVersion, final String requiredVersion, final String dependsLocation, final boolean checkAvailability) throws DependencyError {
		String libraryVersionLocal = libraryVersion;
		if ((libraryVersionLocal == null) && (this.getRevision() != null)) {
			libraryVersionLocal = Helper.extractVersion(this.getRevision());
		}
		this.libName = libraryName;
		this.libVersion = libraryVersionLocal;
		if ((requiredVersion != null) && (Helper.VERSION_COMPARATOR.compare(requiredVersion, this.libVersion) > 0)) {
			throw new DependencyError(this.libName, requiredVersion, this.libVersion, null);
		}

		// A null location means the .depends file is looked up under RESOURCES_PREFIX, e.g.
		// /resources/ultools-commons-core.depends.
		final String dependsLocationLocal = (dependsLocation == null ? RESOURCES_PREFIX : dependsLocation);
		recomputeDependencies(dependsLocationLocal, checkAvailability);
	}

	/**
	 * Each key of the .depends file is a library name and its value is the version required of it.
	 * A missing .depends file always ends in a DependencyError for this library, whatever
	 * checkAvailability says.
	 */
	protected void recomputeDependencies(final String dependsLocation, final boolean checkAvailability) throws DependencyError {
		if (!checkAvailability) {
			ULLibrary.optionalDependencies = true;
		}

		// Clearing first lets the method run again without duplicating entries.
		clearDependency();

		InputStream resource;

		try {
			final Properties depProp = new Properties();
			resource = getClass().getResourceAsStream(dependsLocation + this.libName + DEPENDS_SUFFIX);
			if (resource == null) {
				throw new FileNotFoundException(dependsLocation + this.libName + DEPENDS_SUFFIX);
			}
			try {
				depProp.load(resource);
			} finally {
				resource.close();
			}

			for (final Map.Entry<Object, Object> entry : depProp.entrySet()) {
				final String depLibName = (String) entry.getKey();
				final String depLibVersion = (String) entry.getValue();
				try {
					final Properties depLibProp = new Properties();

					try {
						// The descriptor properties are looked up through this class first, then
						// through each parent class loader in turn.
						// ClassLoader.getResourceAsStream takes the path without its leading
						// slash.
						resource = getClass().getResourceAsStream(RESOURCES_PREFIX + depLibName + PROPERTIES_SUFFIX);
						if (resource == null) {
							ClassLoader classLoader = this.getClass().getClassLoader();
							while ((resource == null) && (classLoader != null)) {
								final ClassLoader parentClassLoader = classLoader.getParent();
								// Stops at the bootstrap loader (null parent), or at a loader that
								// reports itself as its own parent, which would otherwise loop
								// forever.
								if ((parentClassLoader == null) || (parentClassLoader == classLoader)) {
									classLoader = null;
								} else {
									classLoader = parentClassLoader;
									resource = classLoader.getResourceAsStream("resources/" + depLibName + PROPERTIES_SUFFIX);
								}
							}
							if (resource == null) {
								throw new FileNotFoundException(RESOURCES_PREFIX + depLibName + PROPERTIES_SUFFIX);
							}
						}
						try {
							depLibProp.load(resource);
						} finally {
							resource.close();
						}
						final String className = (String) depLibProp.get(LIBRARY_CLASS_KEY);
						if (className == null) {
							throw new Exception("Library class name not found in properties: " + RESOURCES_PREFIX + depLibName + PROPERTIES_SUFFIX);
						}
						// The descriptor class needs a public constructor that takes the required
						// version as a String. A DependencyError thrown inside that constructor
						// arrives wrapped in InvocationTargetException.
						addDependency(Class.forName(className).getConstructor(String.class).newInstance(depLibVersion));
					} catch (final Throwable e) {
						if ((checkAvailability) && (!ULLibrary.optionalDependencies)) {
							// Rethrown to the handlers below, which turn it into a DependencyError
							// for this dependency.
							throw e;
						}
						addDependency(new ULLibrary(depLibName, depLibVersion));
					}

				} catch (final InvocationTargetException e) {
					// A version mismatch reported by the dependency's own constructor is passed on
					// unchanged, so the caller sees which library and versions failed.
					if (e.getCause() instanceof DependencyError) {
						throw (DependencyError) e.getCause();
					}
					throw toDependencyError(depLibName, depLibVersion, e.getCause());

				} catch (final Throwable e) {
					throw toDependencyError(depLibName, depLibVersion, e);
				}
			}
		} catch (final Throwable e) {
			// DependencyErrors from the loop pass through unchanged, since toDependencyError
			// returns them as they are; only other failures are reported against this library.
			throw toDependencyError(this.libName, this.libVersion, e);
		}
	}

	/**
	 * Returns false, leaving the list empty, when Dependency.computeExternalDependencies yields
	 * null.
	 */
	public boolean computeExternalDependencies() {
		externalDependencies.clear();

		final Collection<Dependency> classpathDependencies = Dependency.computeExternalDependencies(this.getClass());
		if (null==classpathDependencies) return false;
		
		externalDependencies.addAll(classpathDependencies);
		return true;
	}

	// mangle dependency errors in case if it is thrown by different class loader
	private DependencyError toDependencyError(final String depLibName, final String depLibVersion, final Throwable e) {
		// A DependencyError loaded by another class loader fails instanceof but has the same class
		// name. Its fields are copied through its getters into a local instance with the same
		// stack trace, and that instance is thrown here directly. If the copy fails, the error is
		// wrapped like any other throwable.
		if (e instanceof DependencyError) {
			return (DependencyError) e;
		} else if (e.getClass().getName().equals(DependencyError.class.getName())) {
			DependencyError err = null;
			try {
				err =
				new DependencyError(
				(String) e.getClass().getMethod("getDependency").invoke(e),
				(String) e.getClass().getMethod("getRequiredVersion").invoke(e),
				(String) e.getClass().getMethod("getFoundVersion").invoke(e),
				e.getCause());
				err.setStackTrace(e.getStackTrace());
			} catch (final Throwable t) {
				// this should never happen, consider it as a normal dependency error
			}
			if (err != null) {
				throw err;
			}
		}
		// Wraps any other failure with the library name and required version, leaving the found
		// version null.
		return new DependencyError(depLibName, depLibVersion, null, e);
	}

	protected final void clearDependency() {
		this.dependencies.clear();
	}

	private final void addDependency(final ULLibrary library) {
		if (null != library) {
			this.dependencies.add(library);
		}
	}

	/**
	 * A descriptor from another class loader is not an instance of this ULLibrary class. Its name,
	 * version and dependency list are therefore read through reflection and rebuilt as a bare
	 * local copy, recursing into each dependency.
	 */
	protected final void addDependency(final Object obj) throws Exception {
		ULLibrary library = null;
		if (obj instanceof ULLibrary) {
			library = (ULLibrary) obj;
		} else {
			final String libName = (String) obj.getClass().getMethod("getLibraryName").invoke(obj);
			final String libVersion = (String) obj.getClass().getMethod("getLibraryVersion").invoke(obj);
			final List<?> libDeps = (List<?>) obj.getClass().getMethod("getDependencies").invoke(obj);
			library = new ULLibrary(libName, libVersion);
			for (final Object o : libDeps) {
				library.addDependency(o);
			}
		}
		addDependency(library);
	}

	public final List<ULLibrary> getDependencies() {
		return Collections.unmodifiableList(this.dependencies);
	}

	/**
	 * Depth-first order: each direct dependency is followed by its own flattened dependencies.
	 * Since equality is by name, a library reached twice keeps its first position and the version
	 * it had there.
	 */
	public final Set<ULLibrary> getFlatDependencies() {
		final Set<ULLibrary> flat = new LinkedHashSet<ULLibrary>();
		for (final ULLibrary lib : dependencies) {
			flat.add(lib);
			flat.addAll(lib.getFlatDependencies());
		}
		return Collections.unmodifiableSet(flat);
	}

	public final String getLibraryName() {
		return this.libName;
	}

	public final String getLibraryVersion() {
		return this.libVersion;
	}

	/**
	 * Return revision is set to null, override this method and set the revision to $SVN: $ to enable svn keyword
	 * substitution.
	 */
	protected String getRevision() {
		return null;
	}

	/**
	 * Two descriptors with the same name but different versions are equal.
	 */
	@Override
	public final boolean equals(final Object obj) {
		return ((obj instanceof ULLibrary) && getLibraryName().equals(((ULLibrary) obj).getLibraryName()));
	}

	@Override
	public final int hashCode() {
		return getLibraryName().hashCode();
	}

	@Override
	public final String toString() {
		return this.libName + "," + this.libVersion;
	}

	/**
	 * Writes the name, then the version in parentheses only when it is known, e.g. core(1.2) or
	 * core.
	 */
	private final StringBuilder toString(final StringBuilder sb) throws NullPointerException {
		sb.append(this.libName);
		if (null != this.libVersion) {
			sb.append('(').append(this.libVersion).append(')');
		}
		return sb;
	}

	/**
	 * Example: A at 2.0 depends on B 1.0, which depends on C with no version; this gives
	 * A(2.0)[B(1.0),C]. The first next() cannot fail, because a non-empty dependency list always
	 * gives a non-empty flat set.
	 */
	public final String toFlatString() {
		final StringBuilder sb = new StringBuilder();
		toString(sb);
		if (!this.dependencies.isEmpty()) {
			sb.append('[');
			final Iterator<ULLibrary> libIte = getFlatDependencies().iterator();
			ULLibrary lib = libIte.next();
			lib.toString(sb);
			while (libIte.hasNext()) {
				sb.append(',');
				lib = libIte.next();
				lib.toString(sb);
			}
			sb.append(']');
		}
		return sb.toString();
	}

	/**
	 * Returns the internal list itself, so callers see later recomputations and can modify it.
	 */
	public List<Dependency> getExternalDependencies() {
		return this.externalDependencies;
	}

}
