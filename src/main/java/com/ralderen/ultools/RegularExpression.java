/*
 * Wraps an org.apache.regexp RE together with the pattern text it was built from, turning the
 * library's compile errors into RegularExpressionSyntaxException.
 */
package com.ralderen.ultools;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class RegularExpression
{

    public RegularExpression(RE re)
    {
        // An RE built elsewhere carries no source text, so getPattern and toString return this
        // fixed notice.
        mPattern = "No RE pattern available - your plug-in needs to be redelivered";
        mRegexp = re;
    }

    public RegularExpression(String pattern)
        throws RegularExpressionSyntaxException
    {
        mPattern = pattern;
        // Any exception while compiling, not only a syntax error, is reported as
        // RegularExpressionSyntaxException.
        try
        {
            mRegexp = new RE(pattern);
        }
        catch(RESyntaxException e)
        {
            throw new RegularExpressionSyntaxException(e.getMessage());
        }
        catch(Exception e)
        {
            throw new RegularExpressionSyntaxException(e.toString());
        }
    }

    public String toString()
    {
        return getPattern();
    }

    public String getPattern()
    {
        return mPattern;
    }

    public boolean match(String string)
    {
        return mRegexp.match(string);
    }

    public RE getRegularExpression()
    {
        return mRegexp;
    }

    private String mPattern;
    private RE mRegexp;
}
