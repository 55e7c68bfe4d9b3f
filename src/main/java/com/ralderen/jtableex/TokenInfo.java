/*
 * Splits a filter expression into tokens by consuming texte from the front, one token per
 * getNextToken call. Each call skips spaces, then reads a parenthesis, a double-quoted string, an
 * unsigned integer or an operator, records its kind in lastToken and cuts its text off; the
 * payload stays in strToken or intToken. For example >= 10 && "ab" gives GREATER_EQUAL, INTEGER
 * 10, AND, STRING ab, then EOF.
 */
package com.ralderen.jtableex;

class TokenInfo {
	public static final int TOKEN_ERROR = -1; // invalid token
	public static final int TOKEN_EOF = -2; // end of line
	public static final int TOKEN_NONE = 0; // no token found
	public static final int TOKEN_STRING = 1;
	public static final int TOKEN_GREATER_EQUAL = 2;
	public static final int TOKEN_GREATER = 3;
	public static final int TOKEN_BELOW = 4;
	public static final int TOKEN_BELOW_EQUAL = 5;
	public static final int TOKEN_EQUAL = 6;
	public static final int TOKEN_NOT_EQUAL = 7;
	public static final int TOKEN_BEGINS_WITH = 8;
	public static final int TOKEN_ENDS_WITH = 9;
	public static final int TOKEN_CONTAINS = 10;
	public static final int TOKEN_NOT_CONTAINS = 11;
	public static final int TOKEN_INTEGER = 12;
	public static final int TOKEN_AND = 13;
	public static final int TOKEN_OR = 14;
	public static final int TOKEN_NOT_ENDS_WITH = 15;
	public static final int TOKEN_NOT_BEGINS_WITH = 16;
	public static final int TOKEN_REGEX = 17;
	public static final int TOKEN_OPEN = 18;
	public static final int TOKEN_CLOSE = 19;

	/**
	 * Unconsumed remainder of the input; shrinks as tokens are read.
	 */
	String texte;
	String strToken = "";
	int intToken;
	int lastToken = TokenInfo.TOKEN_NONE;
	
	class TokenEntry {
		int value;
		String name;
		
		public TokenEntry(int v, String s) {
			value = v;
			name = s;
		}
	}

	/**
	 * Prefix most recently cut from texte by removeFromText.
	 */
	String removedString;
	
	/**
	 * A size of zero or less leaves texte and removedString unchanged.
	 */
	public void removeFromText(int size) {
		if (size > 0) {
			removedString = texte.substring(0, size);
			texte = texte.substring(size);
		}
	}
	
	public TokenInfo(String s) {
		texte = s;
	}

	public void killSpaces() {
		int i = 0;
		while (i < texte.length() && texte.charAt(i) == ' ')
			i++;
		removeFromText(i);
	}
	
	/**
	 * Returns the digit's value, or -1 for any other character.
	 */
	private int isDigit(char c) {
		switch(c) {
		case '0': return 0;
		case '1': return 1;
		case '2': return 2;
		case '3': return 3;
		case '4': return 4;
		case '5': return 5;
		case '6': return 6;
		case '7': return 7;
		case '8': return 8;
		case '9': return 9;
		default:
			return -1;
		}
	}
	
	/**
	 * Null unless the last token read was a string.
	 */
	public String getStringToken() {
		return lastToken == TOKEN_STRING ? strToken : null;
	}
	
	public int getNextToken() {
		killSpaces();
		
		if (texte.length() == 0) {
			lastToken = TOKEN_EOF;
		}
		else {
			switch(texte.charAt(0)) {
			case '(':
				lastToken = TOKEN_OPEN;
				removeFromText(1);
				break;
			case ')':
				lastToken = TOKEN_CLOSE;
				removeFromText(1);
				break;
			case '"':
				int i = 1;
				strToken = "";
				// Starts after the opening quote and stops at the first unescaped quote.
				while (i < texte.length() && texte.charAt(i) != '"') {
					char c = texte.charAt(i);
					switch(c) {
					case '\\':
						// A backslash as the last character ends the scan with no closing quote,
						// which yields TOKEN_ERROR.
						if (i + 1 >= texte.length())
							break;
						c = texte.charAt(++i);
						switch(c) {
						case '"':
							strToken += '"';
							break;
						case '\'':
							strToken += '\'';
							break;
						// An escaped comma yields a semicolon.
						case ',':
							strToken += ";";
							break;
						case '\\':
							strToken += "\\";
							break;
						// Unknown escapes keep the backslash, so backslash-n stays as two
						// characters.
						default:
							strToken += "\\" + c;
						}
						break;
					default:
						strToken += c;
					}
					i++;
				}
				if (i < texte.length() && texte.charAt(i) == '"') {
					lastToken = TOKEN_STRING;
					removeFromText(i + 1);
				}
				else {
					// An unterminated string leaves texte unconsumed.
					lastToken = TOKEN_ERROR;
				}
				break;
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				// Reads the longest run of digits; values beyond the int range wrap around.
				intToken = 0;
				i = 0;
				while (i < texte.length() && isDigit(texte.charAt(i)) > -1) {
					try {
						// isDigit already accepted this character, so the parse cannot fail.
						intToken = intToken * 10 + Integer.parseInt("" + texte.charAt(i));
					}
					catch (NumberFormatException e) {
						System.err.println("ERROR: Can not decode integer.");
					}
					i++;
				}
				removeFromText(i);
				lastToken = TOKEN_INTEGER;
				break;
			default:
				// Matched in this order against the upper-cased text, so keywords are
				// case-insensitive and longer forms such as <>, >= and !START must come before
				// their prefixes <, > and START.
				final TokenEntry conversion[] = {
					new TokenEntry(TOKEN_NOT_EQUAL, "<>"),
					new TokenEntry(TOKEN_NOT_EQUAL, "!="),
					new TokenEntry(TOKEN_GREATER_EQUAL, ">="),
					new TokenEntry(TOKEN_BELOW_EQUAL, "<="),
					new TokenEntry(TOKEN_EQUAL, "=="),
					new TokenEntry(TOKEN_EQUAL, "="),
					new TokenEntry(TOKEN_GREATER, ">"),
					new TokenEntry(TOKEN_BELOW, "<"),
					new TokenEntry(TOKEN_NOT_BEGINS_WITH, "!START"),
					new TokenEntry(TOKEN_BEGINS_WITH, "START"),
					new TokenEntry(TOKEN_ENDS_WITH, "END"),
					new TokenEntry(TOKEN_NOT_ENDS_WITH, "!END"),
					new TokenEntry(TOKEN_CONTAINS, "LIKE"),
					new TokenEntry(TOKEN_NOT_CONTAINS, "!LIKE"),
					new TokenEntry(TOKEN_AND, "&&"),
					new TokenEntry(TOKEN_OR, "||"),
					new TokenEntry(TOKEN_REGEX, "REGEX")
				};

				i = 0;
				// An unmatched character leaves texte as is, so later calls keep returning
				// TOKEN_ERROR.
				lastToken = TOKEN_ERROR;
				while (i < conversion.length) {
					if (texte.toUpperCase().startsWith(conversion[i].name)) {
						lastToken = conversion[i].value;
						strToken = "";
						removeFromText(conversion[i].name.length());
						break;
					}
					i++;
				}
			}
		}
		return lastToken;
	}

	public int getToken() {
		return lastToken;
	}
	
}
