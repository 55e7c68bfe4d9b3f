/*
 * Base for value filters: setObject stores the text that each subclass's compareTo tests values
 * against.
 */
package com.ralderen.jtableex.filter;

public abstract class Filter implements Comparable {
	protected String objToComp = null;

	public String getCompareObject() { return objToComp; }
	
	public void setObject(String obj) {
		objToComp = obj;
	}
	

}
