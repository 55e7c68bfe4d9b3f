/*
 * Combines two filters: a value matches (0) only when both return 0, and both are always
 * evaluated; anything else gives 1.
 */
package com.ralderen.jtableex.filter;

public class And extends Filter {
	Filter f1 = null;
	Filter f2 = null;
	
	public And(Filter f1, Filter f2) {
		this.f1 = f1;
		this.f2 = f2;
	}
	
	public Filter getFilter1() {
		return f1;
	}
	
	public Filter getFilter2() {
		return f2;
	}
	
	public int compareTo(Object o) {
		int r1 = f1.compareTo(o);
		int r2 = f2.compareTo(o);
		if (r1 == 0 && r2 == 0) return 0;
		return 1;
	}

	public String toString() {
		return "AND";
	}
}
