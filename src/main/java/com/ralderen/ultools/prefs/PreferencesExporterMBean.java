/*
 * A management interface for exporting a preferences tree as XML or ini text.
 */
package com.ralderen.ultools.prefs;

import java.util.prefs.BackingStoreException;

public interface PreferencesExporterMBean
{

    public abstract String exportPrefsXml() throws BackingStoreException;

    public abstract String exportPrefsIni() throws BackingStoreException;

}
