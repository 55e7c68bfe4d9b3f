package com.ralderen.ultools.engines.fixengine;

import com.ralderen.ultools.common.Helper;
import com.ralderen.ultools.common.ULLibrary;

import java.util.ResourceBundle;

public class ULFixLibrary extends ULLibrary
{
    public static final String LIBRARY_NAME = "ulfix";

    /** The revision. WARNING: This Strings has to have this exact format */
    private static String revision = "$Revision: 1.1 $";
    private static String version;

    static {
            // The version extracted from revision is only a fallback. A "library-version" entry in
            // the resources.ulfix bundle replaces it. Any failure, including a missing bundle or
            // key, leaves the fallback in place.
            version = Helper.extractVersion(revision);
            try {
                ResourceBundle res = ResourceBundle.getBundle("resources.ulfix");
                version = res.getString("library-version");
            } catch (Throwable e) {
                // well that fails, I guess we don't care...
            }
    }
    
    /* (non-Javadoc)
     * @see com.ralderen.ultools.common.ULLibrary#getRevision()
     */ 
    @Override
    protected String getRevision() {
        // Rebuilds the keyword form around version, so the reported revision may be the bundle's
        // library-version rather than the revision field.
        StringBuilder sb = new StringBuilder();
        sb.append("$Revision: ");
        sb.append(version);
        sb.append(" $ ");
        sb.append("$Date: 2009/04/29 10:23:10 $");
        return sb.toString();
    }

    public ULFixLibrary(String leastVersion) {
        super(LIBRARY_NAME, leastVersion, true);
    }

    /**
     * Only main uses this constructor, passing null and false.
     */
    private ULFixLibrary() {
        super(LIBRARY_NAME, null, false);
    }
    
    /**
     * A method to display nice info in logs related to the version number.
     */
    public static void main(String[] args) {
        // Only the first argument is checked for "-s".
        Helper.printVersion(new ULFixLibrary(), args.length > 0 && args[0].equals("-s"));
    }
    

}
