/*
 * Holds the message of one failed check, as a Validator returns it.
 */
package com.garlenia.dev.SkeletonKey.Validation;

public class ValidationResult {
	private String message;

	public ValidationResult(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
