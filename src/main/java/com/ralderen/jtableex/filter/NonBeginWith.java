/*
 * Inverse of BeginWith: returns 1 when the value's toString starts with the filter text, else 0.
 */
package com.ralderen.jtableex.filter;

public class NonBeginWith extends Filter {
	public int compareTo(Object o) {
		if (o.toString().startsWith(objToComp)) return 1;
		return 0;
	}

	public String toString() {
		return "does not begin with";
	}
}
