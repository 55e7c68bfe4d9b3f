/*
 * A BusinessRejectException with reason CONDITIONALLY_REQUIRED_TAG_MISSING (5), whose text names
 * the missing tag through string concatenation.
 */
package com.ralderen.ulfix;

public class ConditionallyRequiredTagMissingException extends BusinessRejectException {
	private static final long serialVersionUID = 3247130342809056451L;

	public ConditionallyRequiredTagMissingException(Tag tag) {
		super(CONDITIONALLY_REQUIRED_TAG_MISSING, "Conditionally required tag (" + tag + ") missing");
	}

}
