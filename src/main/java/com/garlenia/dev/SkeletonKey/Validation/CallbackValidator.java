/*
 * Hands the check of its view to a ValidationHandler and turns a false answer into a failure
 * carrying the message.
 */
package com.garlenia.dev.SkeletonKey.Validation;

import android.view.View;

public class CallbackValidator extends AbstractValidator {
	private ValidationHandler handler;

	public CallbackValidator(View view, ValidationHandler handler, String message) {
		super(view, message);
		this.handler = handler;
	}

	@Override
	public ValidationResult validate() {
		return handler.validate(view) ? null : new ValidationResult(message);
	}
}
