/*
 * Parses the filter text into the value's type (String, Integer, Float or Double; other values are
 * compared as strings) and returns the raw compareTo, where 0 means equal.
 */
package com.ralderen.jtableex.filter;

public class Equals extends Filter {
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
		return obj.compareTo(o);
	}

	public String toString() {
		return "equals";
	}
}
