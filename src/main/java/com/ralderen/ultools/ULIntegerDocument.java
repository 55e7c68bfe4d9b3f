/*
 * A text document that accepts an insertion only when it starts with a digit, and beeps otherwise.
 */
package com.ralderen.ultools;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

public class ULIntegerDocument extends PlainDocument
{
    public void insertString(int offset, String str, AttributeSet attributes)
    {
        String result = str;
        if(result == null)
        {
            result = "";
            str = "";
        }
        char insertChars[] = str.toCharArray();
        try
        {
            // Only the first character is tested, so "1a" is inserted whole. An empty or null
            // string makes the index throw, and the catch drops the insert.
            if(Character.isDigit(insertChars[0]))
                super.insertString(offset, result, attributes);
            else
            {
                Toolkit.getDefaultToolkit().beep();
                super.insertString(offset, null, attributes);
            }
        }
        catch(Exception err)
        {
        }
    }
}
