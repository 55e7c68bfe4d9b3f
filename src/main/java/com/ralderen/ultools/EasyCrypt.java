package com.ralderen.ultools;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Light encryption of the ini files' values: the UTF-8 bytes of the text are mixed with a key
 * stream drawn from the key, and written as hexadecimal digits, so the result is one printable
 * word. Also turns the C escapes of a value into their characters.
 */
public class EasyCrypt
{
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private EasyCrypt()
    {
    }

    public static String crypt(String text, long key)
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        Random stream = new Random(key);
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            int b = (bytes[i] ^ stream.nextInt(256)) & 0xFF;
            result.append(HEX_DIGITS[b >> 4]).append(HEX_DIGITS[b & 0x0F]);
        }
        return result.toString();
    }

    public static String uncrypt(String text, long key)
    {
        byte[] bytes = new byte[text.length() / 2];
        Random stream = new Random(key);
        for (int i = 0; i < bytes.length; i++)
        {
            int b = Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            bytes[i] = (byte) (b ^ stream.nextInt(256));
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Replaces the escapes \n \t \r \b \f \0 \\ \" and \' by their characters; any other
     * backslash is kept as it is. A null string gives null.
     */
    public static String replaceCFormatToString(String str)
    {
        if (str == null)
            return null;
        StringBuilder result = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (c != '\\' || i + 1 == str.length())
            {
                result.append(c);
                continue;
            }
            char next = str.charAt(++i);
            switch (next)
            {
                case 'n': result.append('\n'); break;
                case 't': result.append('\t'); break;
                case 'r': result.append('\r'); break;
                case 'b': result.append('\b'); break;
                case 'f': result.append('\f'); break;
                case '0': result.append('\0'); break;
                case '\\': result.append('\\'); break;
                case '"': result.append('"'); break;
                case '\'': result.append('\''); break;
                default: result.append(c).append(next); break;
            }
        }
        return result.toString();
    }
}
