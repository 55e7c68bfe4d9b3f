/*
 * Runs the same typed comparison as Equals, parsing the filter text into the value's numeric type
 * or comparing strings, then flips it: equal gives 1 and any other order gives 0.
 */
package com.ralderen.jtableex.filter;

public class NonEquals extends Filter {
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
		int result = obj.compareTo(o);
		if (result == 0)
			result = 1;
		else
			result = 0;
		return result;
	}

	public String toString() {
		return "does not equal";
	}
}
