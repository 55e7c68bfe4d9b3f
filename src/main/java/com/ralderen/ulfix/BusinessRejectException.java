/*
 * Unchecked exception carrying a numeric business reject reason and its text, which also becomes
 * the exception message; the protected constants are the reason values that subclasses pass in.
 */
package com.ralderen.ulfix;

public class BusinessRejectException extends RuntimeException {
	private static final long serialVersionUID = 2926108023329235058L;

	protected static final int UNSUPPORTED_MESSAGE_TYPE = 3;
	protected static final int CONDITIONALLY_REQUIRED_TAG_MISSING = 5;

	private int mBusinessRejectReason;
	private String mText;

	public BusinessRejectException(int businessRejectReason, String text) {
		super(text);
		this.mBusinessRejectReason = businessRejectReason;
		this.mText = text;
	}

	public int getBusinessRejectReason() {
		return mBusinessRejectReason;
	}

	public String getText() {
		return mText;
	}
}
