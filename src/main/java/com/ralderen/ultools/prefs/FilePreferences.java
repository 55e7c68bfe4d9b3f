package com.ralderen.ultools.prefs;

import com.ralderen.ultools.io.IOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class FilePreferences extends SimplePreferences
{
    /**
     * The suffix used for backup files
     */
    public static final String BACKUP_FILE_SUFFIX = ".backup";

    /**
     * The location of the backend file on the disk.
     */
    private final File file;

    /**
     * flag to export XML in Java Preferences compliant way
     */
    private final boolean isJavaPreferencesCompliant;

    /**
     * Create backend file from a file.
     * No default content is specified, the file content is loaded.
     *
     * @param f the File to use
     * @throws java.util.prefs.BackingStoreException if loading the XML fails.
     */
    public FilePreferences(File f) throws BackingStoreException
    {
        this(f, null);
    }

    /**
     * Create backend file from a file.
     * If defaultContent is specified, it is loaded and then written in the file,
     * otherwise the file content is loaded.
     * <p/>
     * <i>Warning</i> if defaultContent is specified, existing file content is lost
     *
     * @param f              the File to use
     * @param defaultContent the default content to load and write in file
     * @throws java.util.prefs.BackingStoreException if loading the XML fails.
     */
    public FilePreferences(File f, InputSource defaultContent) throws BackingStoreException
    {
        this(f, defaultContent, false);
    }

    /**
     * @param f                         the File to use
     * @param defaultContent            the default content to load and write in file
     * @param javaPreferencesCompliant  flag to export XML in Java Preferences compliant way
     * @throws java.util.prefs.BackingStoreException if loading the XML fails.
     */
    public FilePreferences(File f, InputSource defaultContent, boolean javaPreferencesCompliant) throws BackingStoreException
    {
        file = f;
        isJavaPreferencesCompliant = javaPreferencesCompliant;
        if (null != defaultContent)
        {
            loadPrefs(defaultContent);
            savePrefs();
        }
        else
        {
            try
            {
                final FileInputStream input = new FileInputStream(file);
                try
                {
                    loadPrefs(new InputSource(input));
                }
                finally
                {
                    input.close();
                }
            }
            catch (Exception e)
            {
                throw toBackingStoreException("Failed to load preferences XML", e);
            }
        }
    }
    
    protected static final BackingStoreException toBackingStoreException(String reason, Throwable e)
    {
        if (e instanceof BackingStoreException) {
            return (BackingStoreException)e;
        }
        final BackingStoreException bse = new BackingStoreException(reason + " (" + e.getMessage() + ")");
        bse.initCause(e);
        return bse;
    }

    protected FilePreferences(FilePreferences parent, String name)
    {
        super(parent, name);
        file = null;
        isJavaPreferencesCompliant = false;
    }

    private void savePrefs() throws BackingStoreException
    {
        File backupFile = null;
        try
        {
            if (file != null && file.exists())
            {
                backupFile = new File(file.getParentFile(), file.getName() + BACKUP_FILE_SUFFIX);
                IOHelper.copyFile(file.getAbsolutePath(), backupFile.getAbsolutePath(), true);
            }

            final FileOutputStream output = new FileOutputStream(file);
            try
            {
                exportSubtree(output);
            }
            finally
            {
                output.close();
            }
        }
        catch (Throwable e)
        {
            if (backupFile != null && backupFile.exists())
            {
                try
                {
                    IOHelper.copyFile(backupFile.getAbsolutePath(), file.getAbsolutePath(), true);
                    backupFile.delete();
                }
                catch (IOException e1)
                {
                    // Do nothing here, nothing much to do if the copy failed
                }
            }
            throw toBackingStoreException("Failed to save preferences XML", e);
        }
        if (backupFile != null && backupFile.exists())
        {
            backupFile.delete();
        }
    }

    private void loadPrefs(InputSource resource) throws BackingStoreException
    {
        try
        {
            boolean save = false;
            Document doc = PreferencesToolkit.loadPrefsDoc(resource);
            Element elt = null;
            final Node node = doc.getFirstChild();
            if (node instanceof DocumentType)
            {
                if (isJavaPreferencesCompliant)
                {
                    elt = (Element) doc.getChildNodes().item(1).getChildNodes().item(0);
                }
                else
                {
                    elt = (Element) doc.getChildNodes().item(1).getChildNodes().item(0).getChildNodes().item(1);
                    save = true;
                }
            }
            else if (node instanceof Element)
            {
                elt = (Element) node;
            }

            PreferencesToolkit.importSubtree(this, elt);

            if (save)
            {
                savePrefs();
            }
        }
        catch (Exception e)
        {
            throw toBackingStoreException("Failed to load preferences XML", e);
        }

    }

    protected FilePreferences getRoot()
    {
        if (parent() != null)
        {
            return ((FilePreferences) parent()).getRoot();
        }
        return this;
    }

    @Override
    protected AbstractPreferences childSpi(String name)
    {
        children.add(name);
        return new FilePreferences(this, name);
    }

    @Override
    public void flush() throws BackingStoreException
    {
        getRoot().savePrefs();
    }

    @Override
    protected void flushSpi() throws BackingStoreException
    {
    }

    /**
     * The root file preferences will clear all tree and then reload the backend file.
     * Not allowed on child nodes.
     *
     * @throws BackingStoreException if called on a child node or if backend file loading failed
     */
    @Override
    public void sync() throws BackingStoreException
    {
        if (parent() != null)
        {
            throw new BackingStoreException("Sync can only be done on root FilePreferences, not on sub nodes");
        }

        try
        {
            clear();
            for (String child : children.toArray(new String[children.size()]))
            {
                node(child).removeNode();
            }

            final FileInputStream input = new FileInputStream(file);
            try
            {
                loadPrefs(new InputSource(input));
            }
            finally
            {
                input.close();
            }
        }
        catch (Exception e)
        {
            throw toBackingStoreException("File preferences file is corrupted", e);
        }
    }

    @Override
    protected void syncSpi() throws BackingStoreException
    {
    }

    public void exportNode(OutputStream os) throws IOException, BackingStoreException
    {
        PreferencesToolkit.export(os, this, false, isJavaPreferencesCompliant);
    }

    public void exportSubtree(OutputStream os) throws IOException, BackingStoreException
    {
        PreferencesToolkit.export(os, this, true, isJavaPreferencesCompliant);
    }
}
