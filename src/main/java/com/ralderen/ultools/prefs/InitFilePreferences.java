package com.ralderen.ultools.prefs;

import com.ralderen.ultools.EasyCrypt;
import com.ralderen.ultools.InitFile;
import com.ralderen.ultools.prefs.abs.ULAbstractPreferences;

import java.io.IOException;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;

/**
 * Implementation of an {@link java.util.prefs.AbstractPreferences} that is backed by a file in initialization format.
 * <p/>
 * You can get the path separator in use with {@link InitFilePreferences#getPathSeparator}.
 * Section names are split on the path separator to build the node tree, the
 * root section holds the entries of the root node.
 *
 * @see InitFile
 *
 */
public class InitFilePreferences extends ULAbstractPreferences
{
    private static final long ENCRYPT_KEY = 9011975;
    private static final String ENCRYPTED_PREFIX = "{encrypted:";
    private static final String ENCRYPT_SUFFIX = "}";
    private static final String TO_ENCRYPT_PREFIX = "{";

    public static final char DOT_SEPARATOR = '.';
    public static final char SLASH_SEPARATOR = '/';
    public static final String DEFAULT_ROOT_SECTION = "root";

    private final String rootSection;
    private final InitFile iniFile;
    private final String section;
    private final char pathSeparator;

    /**
     * @param iniFile    the ini file in which to read / write the preferences
     * @param separator  the separator to use (must respect {@link #isAllowedSeparator})
     * @return a new InitFilePreferences
     * @throws IllegalArgumentException if the separator is not allowed
     */
    public static InitFilePreferences createPrefWithSeparator(InitFile iniFile, char separator)
    {
        checkSeparator(separator);
        return new InitFilePreferences(iniFile, DEFAULT_ROOT_SECTION, separator, null);
    }

    /**
     * @param iniFile the ini file in which to read / write the preferences
     * @return a new InitFilePreferences which will use dot "." as separator
     */
    public static InitFilePreferences createPrefWithDot(InitFile iniFile)
    {
        return new InitFilePreferences(iniFile, DEFAULT_ROOT_SECTION, DOT_SEPARATOR, null);
    }

    /**
     * @param iniFile the ini file in which to read / write the preferences
     * @return a new InitFilePreferences which will use slash "/" as separator
     */
    public static InitFilePreferences createPrefWithSlash(InitFile iniFile)
    {
        return new InitFilePreferences(iniFile, DEFAULT_ROOT_SECTION, SLASH_SEPARATOR, null);
    }

    /**
     * @param iniFile    the ini file in which to read / write the preferences
     * @param separator  the separator to use (must respect {@link #isAllowedSeparator})
     * @param comparator the comparator to use to retrieve nodes / keys
     * @return a new InitFilePreferences
     * @throws IllegalArgumentException if the separator is not allowed
     */
    public static InitFilePreferences createPrefWithSeparator(InitFile iniFile, char separator, Comparator<String> comparator)
    {
        checkSeparator(separator);
        return new InitFilePreferences(iniFile, DEFAULT_ROOT_SECTION, separator, comparator);
    }

    /**
     * @param iniFile    the ini file in which to read / write the preferences
     * @param comparator the comparator to use to retrieve nodes / keys
     * @return a new InitFilePreferences which will use dot "." as separator
     */
    public static InitFilePreferences createPrefWithDot(InitFile iniFile, Comparator<String> comparator)
    {
        return new InitFilePreferences(iniFile, DEFAULT_ROOT_SECTION, DOT_SEPARATOR, comparator);
    }

    /**
     * @param iniFile    the ini file in which to read / write the preferences
     * @param comparator the comparator to use to retrieve nodes / keys
     * @return a new InitFilePreferences which will use slash "/" as separator
     */
    public static InitFilePreferences createPrefWithSlash(InitFile iniFile, Comparator<String> comparator)
    {
        return new InitFilePreferences(iniFile, DEFAULT_ROOT_SECTION, SLASH_SEPARATOR, comparator);
    }

    /**
     * @deprecated Use {@link #createPrefWithDot(com.ralderen.ultools.InitFile)} for easier to read code
     */
    @Deprecated
    public InitFilePreferences(InitFile iniFile)
    {
        this(iniFile, DEFAULT_ROOT_SECTION, DOT_SEPARATOR, null);
    }

    /**
     * Create a new preferences
     *
     * @param iniFile     base ini file to store the preferences
     * @param rootSection the section to use for root node("" all entries in it will be in root node, nodes "a.b" will map to section "[a]"
     * @param pathSeparator the separator to use
     * @param comparator    the comparator to use to retrieve nodes / keys
     * @throws IllegalArgumentException if pathSeparator is a character included in rootSection
     */
    private InitFilePreferences(InitFile iniFile, String rootSection, char pathSeparator, Comparator<String> comparator)
    {
        super(null, "", comparator);

        if (rootSection.indexOf(pathSeparator) >= 0)
        {
            throw new IllegalArgumentException("Invalid root section '" + rootSection + "' (contains " + pathSeparator + ")");
        }

        this.iniFile = iniFile;
        this.section = null;
        this.pathSeparator = pathSeparator;
        this.rootSection = rootSection;
    }

    /**
     * Create a child in node.
     */
    private InitFilePreferences(InitFilePreferences parent, String name, Comparator<String> comparator)
    {
        super(parent, name, comparator);
        this.pathSeparator = parent.pathSeparator;
        this.iniFile = parent.iniFile;
        this.section = parent.section == null ? name : parent.section + pathSeparator + name;
        this.rootSection = parent.rootSection;
    }

    protected String[] childrenNamesSpi() throws BackingStoreException
    {
        String prefix = section == null ? "" : section + pathSeparator;
        String rootPrefix = rootSection + pathSeparator;
        Set<String> result = new TreeSet<String>(comparator);

        for (String s : iniFile.getSections())
        {
            if (getComparator() == null && s.equals(rootSection)
                    || getComparator() != null && comparator.compare(s, rootSection) == 0)
            {
                // this will be exposed as this node
                // this is a leaf
                continue;
            }
            if (!startsWith(s, rootPrefix) && startsWith(s, prefix))
            {
                int i = s.indexOf(pathSeparator, prefix.length());
                if (i > 0)
                {
                    result.add(s.substring(prefix.length(), i));
                }
                else
                {
                    result.add(s.substring(prefix.length()));
                }
            }
        }
        String[] ret = new String[result.size()];
        return result.toArray(ret);
    }

    protected ULAbstractPreferences childSpi(String name)
    {
        if (section == null && (
                (getComparator() == null && name.equals(rootSection))
                        || (getComparator() != null && comparator.compare(name, rootSection) == 0))
                )
        {
            return this;
        }
        return new InitFilePreferences(this, name, getComparator());
    }

    protected void flushSpi() throws BackingStoreException
    {
        try
        {
            iniFile.saveSection(getSectionSaveName());
        }
        catch (IOException e)
        {
            throw new BackingStoreException(e);
        }
    }

    public void flush() throws BackingStoreException
    {
        try
        {
            iniFile.save();
        }
        catch (IOException e)
        {
            throw new BackingStoreException(e);
        }
    }

    protected String getSpi(String key)
    {
        return iniFile.getProperty(getSectionSaveName(), key);
    }

    protected String[] keysSpi() throws BackingStoreException
    {
        return iniFile.getEntriesForSection(getSectionSaveName());
    }

    protected void putSpi(String key, String value)
    {
        String finalValue = getDecryptedValue(value);
        final boolean encrypted = finalValue != value;
        iniFile.setPropertyString(getSectionSaveName(), key, finalValue, encrypted);
    }

    protected void removeNodeSpi() throws BackingStoreException
    {
        iniFile.removeSection(getSectionSaveName());
    }

    protected void removeSpi(String key)
    {
        iniFile.removeProperty(getSectionSaveName(), key);
    }

    protected void syncSpi() throws BackingStoreException
    {
        try
        {
            iniFile.loadSection(getSectionSaveName());
        }
        catch (IOException e)
        {
            throw new BackingStoreException(e);
        }
    }

    public void sync() throws BackingStoreException
    {
        try
        {
            iniFile.load();
        }
        catch (IOException e)
        {
            throw new BackingStoreException(e);
        }
    }

    private boolean startsWith(String s, String prefix)
    {
        if (getComparator() == null && s.startsWith(prefix))
        {
            return true;
        }
        else if (getComparator() != null)
        {
            if (s.length() < prefix.length())
            {
                return false;
            }
            if (comparator.compare(s.substring(0, prefix.length()), prefix) == 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return false;
    }

    String getSectionSaveName()
    {
        if (section == null)
        {
            return rootSection;
        }
        if (pathSeparator == SLASH_SEPARATOR) {
            return absolutePath().substring(1);
        }
        return absolutePath().substring(1).replace(SLASH_SEPARATOR, pathSeparator);
    }

    public char getPathSeparator()
    {
        return pathSeparator;
    }

    public String getRootSection()
    {
        return rootSection;
    }

    public InitFile getIniFile()
    {
        return iniFile;
    }

    String getRawValue(String key)
    {
        String value = get(key, null);
        // Check if this key is encrypted in its section
        if (value == null || !iniFile.isEncrypted(getSectionSaveName(), key))
        {
            // Not encrypted, return raw value.
            return value;
        }
        // Encrypted - return the encrypted form wrapped in the prefix and suffix.
        return ENCRYPTED_PREFIX + EasyCrypt.crypt(value, ENCRYPT_KEY) + ENCRYPT_SUFFIX;
    }

    static String getDecryptedValue(String value)
    {
        if (value == null)
        {
            return null;
        }
        if (value.startsWith(ENCRYPTED_PREFIX) && value.endsWith(ENCRYPT_SUFFIX))
        {
            // We have encrypted value, decrypt it.
            return EasyCrypt.uncrypt(value.substring(ENCRYPTED_PREFIX.length(), value.length() - ENCRYPT_SUFFIX.length()), ENCRYPT_KEY);
        }
        else if (value.startsWith(TO_ENCRYPT_PREFIX) && value.endsWith(ENCRYPT_SUFFIX))
        {
            return value.substring(TO_ENCRYPT_PREFIX.length(), value.length() - ENCRYPT_SUFFIX.length());
        }
        return value;
    }

    private static void checkSeparator(char separator) throws IllegalArgumentException
    {
        if (!isAllowedSeparator(separator))
        {
            throw new IllegalArgumentException("Invalid separator, '0x" + Integer.toHexString(separator) + "' is reserved in ini files");
        }
    }

    public static boolean isAllowedSeparator(char ch)
    {
        if (Character.isLetterOrDigit(ch))
        {
            return false;
        }
        if (Character.isISOControl(ch))
        {
            return false;
        }
        switch (ch)
        {
            case '#':
            case ';':
            case '[':
            case ']':
            case '=':
                return false;
        }
        return true;
    }
}
