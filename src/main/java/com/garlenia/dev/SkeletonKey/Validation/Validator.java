package com.garlenia.dev.SkeletonKey.Validation;

public interface Validator {
	/**
	 * Returns null when the checked view passes, else the failure with its message.
	 */
	ValidationResult validate();
}
