/*
 * Checks an edit field's text against a regular expression and fails with its message when the
 * text doesn't match.
 */
package com.garlenia.dev.SkeletonKey.Validation;

import android.widget.EditText;

public class RegExpressionValidator extends AbstractValidator {
	private String pattern;

	public RegExpressionValidator(EditText view, String pattern, String message) {
		super(view, message);
		// String.matches compiles this pattern again on every validate call.
		this.pattern = pattern;
	}

	@Override
	public ValidationResult validate() {
		// The whole text must match.
		return getText().matches(pattern) ? null : new ValidationResult(message);
	}
}
