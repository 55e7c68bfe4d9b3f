/*
 * Returns 0 when the value's toString starts with the filter text, else 1.
 */
package com.ralderen.jtableex.filter;

public class BeginWith extends Filter {
	public int compareTo(Object o) {
		if (o.toString().startsWith(objToComp)) return 0;
		return 1;
	}

	public String toString() {
		return "begins with";
	}
}
