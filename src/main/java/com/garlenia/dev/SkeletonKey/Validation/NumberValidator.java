/*
 * Checks that an edit field holds a whole number within an inclusive range, with one message for a
 * missing or unreadable value and another for an out-of-range one.
 */
package com.garlenia.dev.SkeletonKey.Validation;

import android.widget.EditText;

public class NumberValidator extends AbstractValidator {
	private long min;
	private long max;
	private String rangeMessage;

	/**
	 * An empty or unparsable text fails with requiredMessage, a number outside min..max with
	 * rangeMessage.
	 */
	public NumberValidator(EditText view, long min, long max, String requiredMessage, String rangeMessage) {
		super(view, requiredMessage);
		this.min = min;
		this.max = max;
		this.rangeMessage = rangeMessage;
	}

	@Override
	public ValidationResult validate() {
		long value;
		try {
			// parseLong accepts an optional sign but no spaces or decimals, so " 12" or "1.5" fail
			// with the required message.
			value = Long.parseLong(getText());
		} catch (NumberFormatException e) {
			return new ValidationResult(message);
		}
		// Both bounds are inclusive: with min 1 and max 60, 60 passes and 61 fails with
		// rangeMessage.
		return value < min || value > max ? new ValidationResult(rangeMessage) : null;
	}
}
