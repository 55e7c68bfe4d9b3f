/*
 * Redeclares clone on top of the Cloneable marker, so implementers expose a public clone through
 * this type.
 */
package com.ralderen.ultools.data;

public interface PublicCloneable extends Cloneable {

	Object clone();

}
