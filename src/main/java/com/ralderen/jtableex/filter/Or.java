/*
 * Matches when either sub-filter returns 0; both are still evaluated for every value, and 1
 * results only when neither matches.
 */
package com.ralderen.jtableex.filter;

public class Or extends Filter {
	Filter f1 = null;
	Filter f2 = null;
	
	public Or(Filter f1, Filter f2) {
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
		if (r1 == 0 || r2 == 0) return 0;
		return 1;
	}

	public String toString() {
		return "OR";
	}
}
