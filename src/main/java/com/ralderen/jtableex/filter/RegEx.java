/*
 * Builds a new RegularExpression from the filter text on each call and returns 0 on a match; a
 * syntax error prints its stack trace and counts as no match.
 */
package com.ralderen.jtableex.filter;

import com.ralderen.ultools.RegularExpression;
import com.ralderen.ultools.RegularExpressionSyntaxException;

public class RegEx extends Filter {
	public int compareTo(Object o) {
		try {
			RegularExpression re = new RegularExpression(objToComp);
			if (re.match(o.toString())) return 0;
			return 1;
		} catch (RegularExpressionSyntaxException e) {
			e.printStackTrace();
		}
		return 1;
	}

	public String toString() {
		return "Regular Expression";
	}
}
