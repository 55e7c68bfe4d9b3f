/*
 * Describes the engines-commons-persistence library to the ULLibrary base with a fixed name and a
 * hard-coded revision string. It also offers a main entry point that prints that version through
 * Helper.
 */
package com.ralderen.ultools.engines.common;

import com.ralderen.ultools.common.Helper;
import com.ralderen.ultools.common.ULLibrary;

public class PersistenceLibrary extends ULLibrary {

    public static final String LIBRARY_NAME = "engines-commons-persistence";
    
    private PersistenceLibrary() {
        super(LIBRARY_NAME);
    }

    public PersistenceLibrary(String leastVersion) {
        super(LIBRARY_NAME, leastVersion, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralderen.ultools.common.ULLibrary#getRevision()
     */
    @Override
    protected String getRevision() {
        return "$Revision: 1.5 $ $Date: 2009/09/21 14:09:40 $";
    }

    /**
     * A method to display nice info in logs related to the version number.
     */
    public static void main(String[] args) {
        // Passes true as the second argument only when the first command-line argument is exactly
        // -s. With no arguments it passes false.
        Helper.printVersion(new PersistenceLibrary(), args.length > 0 && args[0].equals("-s"));
    }
    
}
