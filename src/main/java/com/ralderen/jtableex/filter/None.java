/*
 * Matches every value by always returning 0; its display text is empty.
 */
package com.ralderen.jtableex.filter;

public class None extends Filter {
	public int compareTo(Object o) {
		return 0;
	}

	public String toString() {
		return "";
	}
}
