/*
 * An empty package-private class with no members or behaviour.
 */
package com.ralderen.ulfix;

class PersistenceImpl$1 {}
