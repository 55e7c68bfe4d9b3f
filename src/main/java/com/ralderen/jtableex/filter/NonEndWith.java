/*
 * Returns 1 when the value's toString ends with the filter text, otherwise 0.
 */
package com.ralderen.jtableex.filter;

public class NonEndWith extends Filter {
	public int compareTo(Object o) {
		if (o.toString().endsWith(objToComp)) return 1;
		return 0;
	}

	public String toString() {
		return "does not ends with";
	}
}
