/*
 * An Error that reports a library found at the wrong version or not found at all, holding the
 * library name, the required version and the found version. getMessage rebuilds its text on every
 * call, so the setters change what later callers see.
 */
package com.ralderen.ultools.common;

public class DependencyError extends Error {

    private static final long serialVersionUID = -2700539745374060482L;

    private String dependency;
    private String requiredVersion;
    private String foundVersion;

    public DependencyError (String aDependency, String aRequiredVersion, String aFoundVersion, Throwable cause) {
        dependency = aDependency;
        requiredVersion = aRequiredVersion;
        foundVersion = aFoundVersion;
        // initCause is called only for a non-null cause, leaving a cause-less error able to
        // receive one later.
        if (cause != null) {
            this.initCause(cause);
        }
    }

    public String getMessage () {
        StringBuilder message = new StringBuilder("Invalid dependency");
        // Without a dependency name the message is just "Invalid dependency", plus the cause's
        // message if there is one.
        if (dependency != null) {
            message.append(", ").append(dependency).append(" ").append(requiredVersion).append(" required, but ");
            // A null found version reads as "none found"; for example "core", "2.0", null and a
            // cause saying "boom" give "Invalid dependency, core 2.0 required, but none found,
            // boom".
            if (foundVersion == null) {
                message.append("none found");
            } else {
                message.append(foundVersion).append(" found");
            }

        }
        if (getCause() != null) {
            // The cause's message is appended after the version details and shows as "null" if the
            // cause has no message.
            message.append(", ").append(getCause().getMessage());
        }
        return message.toString();
    }

    /**
     * @return the dependency
     */
    public String getDependency () {
        return dependency;
    }

    /**
     * @param dependency the dependency to set
     */
    public void setDependency (String dependency) {
        // Fields are mutable so a handler can fill in details after construction; the next
        // getMessage reflects them.
        this.dependency = dependency;
    }

    /**
     * @return the requiredVersion
     */
    public String getRequiredVersion () {
        return requiredVersion;
    }

    /**
     * @param requiredVersion the requiredVersion to set
     */
    public void setRequiredVersion (String requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    /**
     * @return the foundVersion
     */
    public String getFoundVersion () {
        return foundVersion;
    }

    /**
     * @param foundVersion the foundVersion to set
     */
    public void setFoundVersion (String foundVersion) {
        this.foundVersion = foundVersion;
    }
}
