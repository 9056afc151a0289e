/*
 * Base for validators that each check one view and report a fixed message on failure. validateAll
 * runs a list of them and collects only the failures.
 */
package com.garlenia.dev.SkeletonKey.Validation;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractValidator implements Validator {
	protected View view;
	protected String message;

	protected AbstractValidator(View view, String message) {
		this.view = view;
		this.message = message;
	}

	/**
	 * Assumes the view is a TextView or a subclass such as EditText; any other view fails this
	 * cast when validation runs.
	 */
	protected String getText() {
		return ((TextView)view).getText().toString();
	}

	/**
	 * The failures, in the order the validators were added. Empty when all pass.
	 */
	public static List<ValidationResult> validateAll(List<Validator> validators) {
		List<ValidationResult> results = new ArrayList<ValidationResult>();
		// Every validator runs even after an earlier failure, so all messages can be shown
		// together.
		for (Validator validator : validators) {
			ValidationResult result = validator.validate();
			if (result != null) results.add(result);
		}
		return results;
	}
}
