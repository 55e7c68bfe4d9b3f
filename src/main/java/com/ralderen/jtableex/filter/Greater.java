/*
 * Returns 0 when the value exceeds the filter text, read in the value's type or else as strings;
 * e.g. Integer 7 against "5": 5.compareTo(7) < 0, so 0.
 */
package com.ralderen.jtableex.filter;

public class Greater extends Filter {
	public int compareTo(Object o) {
		Comparable obj = null;

		if (o instanceof String)
			obj = objToComp;
		else if (o instanceof Integer)
			obj = new Integer(objToComp);
		else if (o instanceof Float)
			obj = new Float(objToComp);
		else if (o instanceof Double)
			obj = new Double(objToComp);
		else {
			obj = objToComp;
			o = o.toString();
		}

		int r = obj.compareTo(o);
		if (r < 0) return 0;

		return 1;
	}

	public String toString() {
		return "is greater than";
	}
}
