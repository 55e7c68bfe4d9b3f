/*
 * Severities in ascending order; ConsoleLogFactory compares ordinals, so the order matters.
 */
package com.ralderen.ultools.log.implementation;

public enum Level {
	
	TRACE,
	DEBUG,
	INFO,
	WARN,
	ERROR;
	
}
