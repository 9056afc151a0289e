/*
 * Callback used by CallbackValidator; answering true means the given view passes.
 */
package com.garlenia.dev.SkeletonKey.Validation;

import android.view.View;

public interface ValidationHandler {
	boolean validate(View v);
}
