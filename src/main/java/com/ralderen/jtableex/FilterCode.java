/*
 * Turns filter expression text into a tree of Filter objects and back again. doFilter reads the
 * text through a TokenInfo, and makeFilter builds the tree, calling itself for each parenthesis
 * and for the right side of each And or Or. All these calls share the current token of that one
 * TokenInfo. retrieveFilter walks a tree and writes it as text, quoting each compare value with
 * EncodeString. Parse errors are reported on standard error and give null.
 */
package com.ralderen.jtableex;

import com.ralderen.jtableex.filter.And;
import com.ralderen.jtableex.filter.Filter;
import com.ralderen.jtableex.filter.NonEndWith;
import com.ralderen.jtableex.filter.Or;

public class FilterCode {
    
    /**
     * Returns the parsed tree, or null on a syntax error. It also returns null when makeFilter
     * stopped on a closing token at the top level: for a single test followed by a stray closing
     * parenthesis, the loop ends there and the check below rejects the result.
     */
    public static Filter doFilter(String s) {
        TokenInfo info = new TokenInfo(s);
        Filter f = makeFilter(info);
        // a closing parenthesis that no opening one matches
        return info.getToken() == TokenInfo.TOKEN_CLOSE ? null : f;
    }
    
    /**
     * Puts a backslash before each backslash, single quote and double quote, writes a semicolon as
     * a backslash followed by a comma, and wraps the result in double quotes. For example, it's
     * becomes "it\'s" with the quotes included.
     */
    private static String EncodeString(String s) {
        String s2 = "";
        for(int i = 0;i < s.length();++i) {
            char c = s.charAt(i);
            switch(c) {
                case '\\':
                    s2 += "\\\\";
                    break;
                case '\'':
                    s2 += "\\'";
                    break;
                case '\"':
                    s2 += "\\\"";
                    break;
                case ';':
                    s2 += "\\,";
                    break;
                default:
                    s2 += c;
            }
        }
        
        return '\"'+s2+'\"';
    }
    
    /**
     * And and Or recurse into both sides, joined by " && " or " || ". Only a left side that is
     * itself an And or Or is put in parentheses, since the parser groups to the right. E.g.
     * And(a, Or(b, c)) gives "a && b || c" and And(Or(a, b), c) gives "(a || b) && c".
     */
    public static String retrieveFilter(Filter f) {
        if(f instanceof And) {
            And f_and = (And)f;
            String s1 = retrieveFilter(f_and.getFilter1());
            if(f_and.getFilter1() instanceof And || f_and.getFilter1() instanceof Or) s1 = "("+s1+")";
            String s2 = retrieveFilter(f_and.getFilter2());
            return (s1+" && "+s2);
        } else if(f instanceof Or) {
            Or f_or = (Or)f;
            String s1 = retrieveFilter(f_or.getFilter1());
            if(f_or.getFilter1() instanceof And || f_or.getFilter1() instanceof Or) s1 = "("+s1+")";
            String s2 = retrieveFilter(f_or.getFilter2());
            return (s1+" || "+s2);
        } else if(f instanceof com.ralderen.jtableex.filter.Equals) {
            return "= "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.NonEquals) {
            return "<> "+EncodeString(f.getCompareObject());
        } else if(f instanceof NonEndWith) {
            return "!END "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.GreaterEqual) {
            return ">= "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.LowerEqual) {
            return "<= "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.Greater) {
            return "> "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.Lower) {
            return "< "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.NonBeginWith) {
            return "!START "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.BeginWith) {
            return "START "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.EndWith) {
            return "END "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.NonEndWith) {
            return "!END "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.Contains) {
            return "LIKE "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.NonContains) {
            return "!LIKE "+EncodeString(f.getCompareObject());
        } else if(f instanceof com.ralderen.jtableex.filter.RegEx) {
            return "REGEX "+EncodeString(f.getCompareObject());
        }
        // Any other type, None included, is not encoded: a message goes to standard error and
        // "ERROR" is returned in its place, also when it sits inside a larger And or Or.
        System.err.println("Can not encode "+f.getClass());
        return "ERROR";
        
    }
    
    /**
     * Reads tokens until the end of the input or a closing token and returns the test built so
     * far. When an And or Or token appears, everything after it becomes that operator's right
     * side. Returns null on any syntax error, and each caller passes that null up.
     */
    private static Filter makeFilter(TokenInfo tokens) {
        boolean ok = true;
        Filter f = null;
        // -2 marks the end of the input, 19 the end of a parenthesis
        while(tokens.getNextToken() != -2 && tokens.getToken() != 19) {
            // Codes 2 to 11 and 15 to 17 are comparisons, each mapped to one filter class in the
            // switch below, while 13 and 14 join two tests as And and Or.
            int token = tokens.getToken();
            switch(token) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 15:
                case 16:
                case 17:
                    // a comparison token must be followed by a string token (1)
                    if(tokens.getNextToken() == 1) {
                        tokens.getStringToken();
                        switch(token) {
                            case 2:
                                f = new com.ralderen.jtableex.filter.GreaterEqual();
                                break;
                            case 3:
                                f = new com.ralderen.jtableex.filter.Greater();
                                break;
                            case 4:
                                f = new com.ralderen.jtableex.filter.Lower();
                                break;
                            case 5:
                                f = new com.ralderen.jtableex.filter.LowerEqual();
                                break;
                            case 6:
                                f = new com.ralderen.jtableex.filter.Equals();
                                break;
                            case 7:
                                f = new com.ralderen.jtableex.filter.NonEquals();
                                break;
                            case 8:
                                f = new com.ralderen.jtableex.filter.BeginWith();
                                break;
                            case 9:
                                f = new com.ralderen.jtableex.filter.EndWith();
                                break;
                            case 10:
                                f = new com.ralderen.jtableex.filter.Contains();
                                break;
                            case 11:
                                f = new com.ralderen.jtableex.filter.NonContains();
                                break;
                            case 15:
                                f = new com.ralderen.jtableex.filter.NonEndWith();
                                break;
                            case 16:
                                f = new com.ralderen.jtableex.filter.NonBeginWith();
                                break;
                            case 17:
                                f = new com.ralderen.jtableex.filter.RegEx();
                                break;
                            default:
                                throw new NullPointerException("SwitchCase error");
                        }
                        f.setObject(tokens.getStringToken());
                    } else {
                        System.err.println("The token must be a string.");
                        return null;
                    }
                    break;
                case 18:
                    // A parenthesis is parsed up to its closing one.
                    f = makeFilter(tokens);
                    // A null result, or a stop at the end of input rather than at a closing token,
                    // means the parenthesis was empty, held an error or was never closed.
                    if(f == null || tokens.getToken() != 19) {
                        System.err.println("A parenthesis must hold a test and be closed");
                        return null;
                    }
                    break;
                case 13:
                case 14:
                    if(f == null) {
                        System.err.println("A binary token must be precedeed by a test");
                        return null;
                    }
                    Filter f1 = f;
                    // The right side is the whole rest of the input, or of the parenthesis, parsed
                    // recursively. Operators therefore group to the right with no precedence:
                    // "a || b && c" becomes Or(a, And(b, c)).
                    Filter f2 = makeFilter(tokens);
                    if(f2 == null) {
                        System.err.println("A binary token must be followed by a test");
                        return null;
                    }
                    switch(token) {
                        case 13:
                            f = new And(f1,f2);
                            break;
                        case 14:
                            f = new Or(f1,f2);
                            break;
                        default:
                            throw new NullPointerException("SwitchCase error");
                    }
                    // the right side has read up to the end of the input or of the parenthesis
                    return f;
                default:
                    System.err.println("The token specified is not recognized.");
                    return null;
            }
        }
        // Reached when the end of the input or a closing token comes with no And or Or after the
        // last test. The caller tells which of the two it was from the current token.
        return f;
    }
}
