/*
 * Represents one line of a section: a parsed key, its raw value, an optional default and the text
 * that is written back. Encrypted entries keep their raw value in the {encrypted:...} form and are
 * decoded through EasyCrypt.uncrypt when read. Plain values have ${name} system-property
 * references expanded on each read. setValue keeps the default in the same encrypted or plain form
 * as the value, because both are decoded using the one isEncrypted flag.
 */
package com.ralderen.ultools;

class InitEntryInformation
{
    private String key = null;
    private String value = null;
    private String defaultValue = null;
    private String stringRepresentation;
    private boolean isEncrypted = false;
    private static final long ENCRYPT_KEY = 9011975;
    private static final String ENCRYPT_PREFIX = "{encrypted:";
    private static final String ENCRYPT_SUFFIX = "}";

    InitEntryInformation(String propertyName, String _value, boolean encrypt)
    {
        // The key is expanded, but the text form keeps propertyName as given; with no value the
        // line renders as empty, which marks a default-only entry.
        key = replaceEnvironnementVariable(propertyName);
        isEncrypted = encrypt;
        if (_value != null)
        {
            if (isEncrypted)
                value = encrypt(_value.trim());
            else
                value = _value.trim();
            stringRepresentation = propertyName + " = " + value;
        }
        else
        {
            stringRepresentation = "";
        }
    }

    InitEntryInformation(String line)
    {
        line = line.trim();
        stringRepresentation = line;
        // empty lines and comments ('#' or ';') carry no key
        if (line.length() != 0 && line.charAt(0) != '#' && line.charAt(0) != ';')
        {
            int index = line.indexOf('=');
            // index > 0 requires text before '=', so "=x" or a line without '=' gets no key and no
            // value.
            if (index > 0)
            {
                key = line.substring(0, index).trim();
                key = replaceEnvironnementVariable(key);
                value = line.substring(index + 1).trim();
                // Order matters: an already encrypted value also ends with '}', so it is tested
                // before the plain-brace case.
                if (value.startsWith(ENCRYPT_PREFIX))
                    isEncrypted = true;
                else if (value.startsWith("{") && value.endsWith("}"))
                {
                    // a value in braces is stored encrypted
                    setValue(value.substring(1, value.length() - 1), true);
                }
                else if (value.length() > 1 && value.charAt(0) == '"' && value.endsWith("\""))
                {
                    // Quotes are stripped only when both ends carry one and the value is longer
                    // than one char, so a lone " is kept.
                    value = value.substring(1, value.length() - 1);
                }
            }
        }
    }

    private static String encrypt(String value)
    {
        return ENCRYPT_PREFIX + EasyCrypt.crypt(value, ENCRYPT_KEY) + ENCRYPT_SUFFIX;
    }

    String getKey()
    {
        return key;
    }

    String getValue()
    {
        if (value == null)
            return null;
        // Prefix and suffix are stripped before decoding; encrypted values are not
        // variable-expanded.
        if (isEncrypted)
            return EasyCrypt.uncrypt(value.substring(ENCRYPT_PREFIX.length(), (value.length() - ENCRYPT_SUFFIX.length())), ENCRYPT_KEY);
        else
        {
            return replaceEnvironnementVariable(value);
        }
    }

    String getDefaultValue()
    {
        if (defaultValue == null)
            return null;
        if (isEncrypted)
            return EasyCrypt.uncrypt(defaultValue.substring(ENCRYPT_PREFIX.length(), (defaultValue.length() - ENCRYPT_SUFFIX.length())), ENCRYPT_KEY);
        else
        {
            return replaceEnvironnementVariable(defaultValue);
        }
    }

    void setValue(String _value, boolean encrypt)
    {
        if (encrypt)
            setValue(encrypt(_value.trim()));
        else
            setValue(_value.trim());
    }

    void setValue(String _value)
    {
        boolean encrypt = false;
        // The prefix alone decides the new mode, so a value passed in already encrypted is stored
        // unchanged.
        if (_value.startsWith(ENCRYPT_PREFIX))
            encrypt = true;

        if (defaultValue != null)
        {
            // The default is converted to the new mode so that getDefaultValue decodes it with the
            // same flag.
            if (encrypt && !isEncrypted)
                defaultValue = encrypt(defaultValue);
            else if (!encrypt && isEncrypted)
                defaultValue = EasyCrypt.uncrypt(defaultValue.substring(ENCRYPT_PREFIX.length(), (defaultValue.length() - ENCRYPT_SUFFIX.length())), ENCRYPT_KEY);
        }

        isEncrypted = encrypt;
        value = _value.trim();
        // Rebuilding the text here is what lets the save check in InitEntry see a changed line.
        stringRepresentation = key + " = " + value;
    }

    void setDefaultValue(String _defaultValue)
    {
        if (_defaultValue == null)
            defaultValue = _defaultValue;
        else
        {
            // Defaults follow the entry's current mode.
            if (isEncrypted)
                defaultValue = encrypt(_defaultValue.trim());
            else
                defaultValue = _defaultValue.trim();
        }
    }

    static String replaceEnvironnementVariable(String _value)
    {
        String value = _value;
        if (value.indexOf("${") == -1)
            return value;

        // replace each ${name} by the matching system property, unknown ones are kept as is
        StringBuffer buffer = new StringBuffer();
        int first_index, second_index;
        // Example: with property dir=/tmp, "${dir}/x" gives "/tmp/x", "${nope}" is kept as
        // written, and an unclosed "${a" ends the loop and is appended unchanged.
        while (true)
        {
            first_index = value.indexOf("${");
            second_index = value.indexOf("}", first_index);
            if (first_index == -1 || second_index == -1)
                break;
            buffer.append(value.substring(0, first_index));
            String variable = value.substring(first_index + 2, second_index);
            if (System.getProperty(variable) == null)
                buffer.append("${" + variable + "}");
            else
                buffer.append(System.getProperty(variable));
            value = value.substring(second_index + 1, value.length());
        }
        buffer.append(value);
        return buffer.toString();
    }

    boolean isEncrypted()
    {
        return isEncrypted;
    }

    @Override
    public String toString()
    {
        return stringRepresentation;
    }
}
