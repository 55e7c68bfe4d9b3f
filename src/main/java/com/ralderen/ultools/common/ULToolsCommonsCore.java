/*
 * Descriptor of this library, whose revision string supplies its version; main prints it through
 * Helper.
 */
package com.ralderen.ultools.common;

public class ULToolsCommonsCore extends ULLibrary {

	public static final String LIBRARY_NAME = "ultools-commons-core";

	@Override
	protected String getRevision() {
		return "$Revision: 1.37 $" + " " + "$Date: 2010/01/19 09:39:04 $";
	}

	public ULToolsCommonsCore(final String requiredVersion) {
		super(LIBRARY_NAME, requiredVersion, true);
	}

	/**
	 * Used by main with checking off, so missing dependency descriptors become placeholders and
	 * the shared optionalDependencies flag is set.
	 */
	private ULToolsCommonsCore() {
		super(LIBRARY_NAME, null, false);
	}

	public static void main(final String[] args) {
		Helper.printVersion(new ULToolsCommonsCore(), args);
	}

}
