/*
 * Holds one section of an ini-style file. entryList keeps every parsed line, comments and blank
 * lines included, in file order so toString can rewrite it. entryMap indexes keyed lines by
 * lower-cased key, which makes lookups case-insensitive. addEntry adds lines during loading.
 * setDefaultValue can create placeholder entries that carry only a default and render as empty,
 * and a later loaded line with that key fills the placeholder instead of adding a row. Getters
 * fall back from a stored value to the default, while setValue and removeProperty keep list and
 * map in step.
 */
package com.ralderen.ultools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitEntry

{
    private List<InitEntryInformation> entryList = Collections.synchronizedList(new ArrayList<InitEntryInformation>());
    private Map<String, InitEntryInformation> entryMap = Collections.synchronizedMap(new HashMap<String, InitEntryInformation>());
    /**
     * Set when a loaded line's normalized form differs from its text, which isToSave reports so
     * the file can be rewritten.
     */
    private boolean toSave = false;
    private InitFile sourceFile;
    private String sectionName;

    InitEntry(String name, InitFile _sourceFile)
    {
        sectionName = name;
        sourceFile = _sourceFile;
    }

    boolean addEntry(String entryLine)
    {
        InitEntryInformation lineToAdd = new InitEntryInformation(entryLine);
        InitEntryInformation line = getEntryInformation(lineToAdd.getKey());
        // A line is appended unless it names a placeholder (no value, default set), in which case
        // the placeholder takes its value; a duplicate key that has a value is still appended and
        // written back, but the map keeps the first entry and false is returned.
        if (line == null || line.getValue() != null || line.getDefaultValue() == null)
            entryList.add(lineToAdd);
        // Example: "pwd = {abc}" is re-rendered in encrypted form, so the text differs and the
        // section is marked for saving, while "a=1" stays identical.
        if (!lineToAdd.toString().equals(entryLine.trim()))
            toSave = true;

        if (line == null)
        {
            if (lineToAdd.getKey() != null)
                entryMap.put(lineToAdd.getKey().toLowerCase(), lineToAdd);
            return true;
        }
        else if (line.getValue() == null && line.getDefaultValue() != null)
        {
            line.setValue(lineToAdd.getValue());
            return true;
        }
        else
            return false;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(128);
        if (sectionName != null)
        {
            sb.append("[" + sectionName + "]");
            sb.append(InitFile.LINE_SEPARATOR);
        }

        for (int i = 0; i < entryList.size(); i++)
        {

            InitEntryInformation info = entryList.get(i);
            sb.append(info.toString());
            // Placeholders render as empty and get no separator, and neither does a blank last
            // line, so trailing blank lines are not doubled; entries "a = 1" and "" give "a = 1"
            // plus one separator.
            if ((info.getDefaultValue() == null || info.getValue() != null) && (i < entryList.size() - 1 || info.toString().trim().length() > 0))
                sb.append(InitFile.LINE_SEPARATOR);
        }
        return sb.toString();

    }

    public String getValue(String entryKey, String defaultValue)
    {
        String info = getValue(entryKey);
        if (info != null)
            return info;
        else
            return defaultValue;
    }

    public String getName()
    {
        return sectionName;
    }

    public String[] getKeys()
    {
        ArrayList<String> list = new ArrayList<String>();
        // Keys in file order, duplicates included, in their original case.
        for (InitEntryInformation info : entryList)
        {
            if (info.getKey() != null)
                list.add(info.getKey());
        }
        return list.toArray(new String[list.size()]);
    }

    public String[] getKeysEntries()
    {
        ArrayList<String> list = new ArrayList<String>();

        // One rendered line per lower-cased key, in HashMap order rather than file order.
        for (Map.Entry<String, InitEntryInformation> info : entryMap.entrySet())
        {

            if (info.getKey() != null)
                list.add(info.getValue().toString());
        }

        return list.toArray(new String[list.size()]);
    }

    public BiDirectionTable getBiDirectionTable()
    {
        BiDirectionTable table = new BiDirectionTable();
        // Uses the effective value, the stored value or else the default; for a duplicated key a
        // later line overwrites an earlier one here, while getValue returns the first.
        for (int i = 0; i < entryList.size(); i++)
        {

            InitEntryInformation info = entryList.get(i);
            if (info.getKey() != null)
            {
                String val = info.getValue();
                if (val == null)
                    val = info.getDefaultValue();

                table.put(info.getKey(), val);
            }
        }
        return table;
    }

    public String getValue(String propertyName)
    {
        InitEntryInformation info = getEntryInformation(propertyName);
        if (info != null)
        {
            String val = info.getValue();
            if (val == null)
                val = info.getDefaultValue();
            return val;
        }
        else
        {
            return null;
        }
    }

    public char getValueChar(String propertyName, char defaultValue)
    {
        char r = 0;
        String property = getValue(propertyName);
        // An empty string counts as missing, so the default is returned.
        if (property != null && property.length() > 0)
        {
            r = property.charAt(0);
            return r;
        }
        else
        {
            return defaultValue;
        }
    }

    public int getValueInt(String propertyName, int defaultValue)
    {
        int r = 0;
        String property = getValue(propertyName);
        if (property != null)
        {
            try
            {
                // Any parse failure gives the default, for example for "12a" or "".
                r = Integer.parseInt(property);
            } catch (Exception e)
            {
                return defaultValue;
            }
            return r;
        }
        else
        {
            return defaultValue;
        }
    }

    private InitEntryInformation getEntryInformation(String propertyName)
    {
        if (propertyName != null)
            return entryMap.get(propertyName.toLowerCase());
        else
            return null;
    }

    void setValue(String propertyName, String value, boolean encrypt)
    {
        InitEntryInformation info = getEntryInformation(propertyName);
        // A new key is added, a null value removes the key, and any other value updates the
        // existing entry with the requested encryption.
        if (info == null && value != null)
        { // We add the new entry
            info = new InitEntryInformation(propertyName, value, encrypt);
            addEntryToMap(propertyName, info);
        }
        else if (value == null)
        {
            removeProperty(propertyName);
        }
        else
        {
            if (info != null)
                info.setValue(value, encrypt);
        }

    }

    void setDefaultValue(String propertyName, String defaultValue)
    {
        InitEntryInformation info = getEntryInformation(propertyName);
        if (info == null && defaultValue != null)
        { // We add the new entry
            // A default-only entry renders as an empty line until a value is set or loaded for it.
            info = new InitEntryInformation(propertyName, null, false);
            info.setDefaultValue(defaultValue);
            addEntryToMap(propertyName, info);
        }
        else
        {
            if (info != null)
                info.setDefaultValue(defaultValue);
        }
    }

    private void addEntryToMap(String propertyName, InitEntryInformation info)
    {
        // insert right after the last non-empty line
        int i = 0;
        // Example: for the list ["a = 1", "", ""] the scan stops at index 0, so the new entry goes
        // to index 1, ahead of the trailing blank lines; an empty list gives -1 and a plain
        // append.
        for (i = entryList.size() - 1; i >= 0; i--)
        {
            InitEntryInformation lastLine = entryList.get(i);
            if (lastLine.toString().length() > 0)
                break;
        }

        if (i == entryList.size() - 1)
            entryList.add(info);
        else
            entryList.add(i + 1, info);

        entryMap.put(propertyName.toLowerCase(), info);
    }

    void removeProperty(String entryKey)
    {
        InitEntryInformation info = getEntryInformation(entryKey);
        if (info != null)
        {
            // Only the entry found in the map leaves the list; other lines with the same key stay
            // in entryList.
            entryList.remove(info);
            entryMap.remove(entryKey.toLowerCase());
        }
    }

    boolean isEncrypted(String entryKey)
    {
        InitEntryInformation info = getEntryInformation(entryKey);
        if (info != null)
            return info.isEncrypted();
        else
            return false;
    }

    public void clear()
    {
        entryList.clear();
        entryMap.clear();
    }

    boolean isToSave()
    {
        return toSave;
    }

    public InitFile getSourceFile()
    {
        return sourceFile;
    }
}
