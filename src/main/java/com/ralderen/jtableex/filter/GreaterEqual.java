/*
 * Returns 0 when the value is at least the filter text; the text is parsed as the value's Integer,
 * Float or Double type, or otherwise compared as a string.
 */
package com.ralderen.jtableex.filter;

public class GreaterEqual extends Filter {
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
		if (r <= 0) return 0;

		return 1;
	}

	public String toString() {
		return "is greater or equal to";
	}
}
