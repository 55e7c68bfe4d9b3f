package com.ralderen.ultools.engines.fixengine;

import com.ralderen.ultools.common.Helper;
import com.ralderen.ultools.common.ULLibrary;

/**
 * Version descriptor for "fixengine-utc", laid out like the other library classes.
 */
public class UTCLibrary extends ULLibrary {

    public static final String LIBRARY_NAME = "fixengine-utc";

    /**
     * Only main uses this constructor.
     */
    private UTCLibrary() {
        super(LIBRARY_NAME);
    }

    public UTCLibrary(String leastVersion) {
        super(LIBRARY_NAME, leastVersion, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralderen.ultools.common.ULLibrary#getRevision()
     */
    @Override
    protected String getRevision() {
        return "$Revision: 1.1 $ $Date: 2009/03/30 08:40:16 $";
    }

    /**
     * A method to display nice info in logs related to the version number.
     */
    public static void main(String[] args) {
        // "-s" is recognised only as the first argument.
        Helper.printVersion(new UTCLibrary(), args.length > 0 && args[0].equals("-s"));
    }
    
}
