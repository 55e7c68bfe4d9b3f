/*
 * A management bean that returns a wrapped Preferences tree as text. Each call hands the held
 * reference to PreferencesToolkit for the ini or XML form.
 */
package com.ralderen.ultools.prefs;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesExporter implements PreferencesExporterMBean
{
    protected final Preferences prefs;

    public PreferencesExporter(Preferences preferences)
    {
        this.prefs = preferences;
    }

    /* (non-Javadoc)
     * @see com.ralderen.ultools.prefs.PreferencesExporterMBean#exportPrefsIni()
     */
    public String exportPrefsIni() throws BackingStoreException
    {
        return PreferencesToolkit.exportIni(prefs);
    }

    /* (non-Javadoc)
     * @see com.ralderen.ultools.prefs.PreferencesExporterMBean#exportPrefsXml()
     */
    public String exportPrefsXml() throws BackingStoreException
    {
        return PreferencesToolkit.exportXml(prefs);
    }
    
}
