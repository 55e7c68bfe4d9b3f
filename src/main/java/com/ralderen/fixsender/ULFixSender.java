/*
 * Registers this library under LIBRARY_NAME with its ULLibrary base and starts FixSender when run;
 * the nested Version entry point prints version details through Helper, passing true only when the
 * first argument is "-s".
 */
package com.ralderen.fixsender;

import com.ralderen.ultools.common.Helper;
import com.ralderen.ultools.common.ULLibrary;

public class ULFixSender extends ULLibrary {
    public static final String LIBRARY_NAME = "ul-fixsender";

    @Override
    protected String getRevision() {
        return "$Revision: 1.3 $ $Date: 2011/03/21 15:54:07 $";
    }

    public ULFixSender(String requiredVersion) {
        super(LIBRARY_NAME, requiredVersion, true);
    }

    private ULFixSender() {
        super(LIBRARY_NAME);
    }

    public static void main(String[] args) {
        FixSender.main(args);
    }

    public static class Version {
        public static void main(String[] args) {
            Helper.printVersion(new ULFixSender(), args.length>0 && args[0].equals("-s"));
        }
    }
}
