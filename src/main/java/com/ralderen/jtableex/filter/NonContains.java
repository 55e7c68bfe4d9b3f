/*
 * Returns 0 only when the filter text occurs nowhere in the value's toString, else 1.
 */
package com.ralderen.jtableex.filter;

public class NonContains extends Filter {
	public int compareTo(Object o) {
		int r = o.toString().indexOf(objToComp);
		if (r == -1) return 0;
		return 1;
	}

	public String toString() {
		return "does not contain";
	}
}
