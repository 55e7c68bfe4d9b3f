/*
 * Declares access to an incoming FIX message's header, body and trailer field lists, plus
 * clearing, copying, message-type access, integrity checks, cleaning, and rendering with a chosen
 * separator.
 */
package com.ralderen.ulfix;

import java.io.Serializable;

/**
 * Interface for basic operations on a FIX Message received.
 * 
 */
public interface IncomingMessage extends Serializable, Cloneable {

	public abstract ReadableFieldList getHeader();

	public abstract ReadableFieldList getBody();

	public abstract ReadableFieldList getTrailer();

	public abstract void clear();

	public abstract IncomingMessage copy();

	public abstract String getMsgType();

	public abstract void setMsgType(String v);

	public abstract boolean isAdminMsgType();

	public abstract void checkIntegrity();

	public abstract void cleanMessage();

	public abstract String toString(char separator);

}
