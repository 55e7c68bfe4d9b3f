/*
 * Returns 0 when the value's toString ends with the filter text, else 1.
 */
package com.ralderen.jtableex.filter;

public class EndWith extends Filter {
	public int compareTo(Object o) {
		if (o.toString().endsWith(objToComp)) return 0;
		return 1;
	}

	public String toString() {
		return "ends with";
	}
}
