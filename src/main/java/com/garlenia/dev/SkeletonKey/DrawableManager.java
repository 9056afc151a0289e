package com.garlenia.dev.SkeletonKey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DrawableManager {
	private Map<String, Drawable> drawables = new HashMap<String, Drawable>();

	/**
	 * The drawable at this path in the app's assets, or null where there is none. Kept by path
	 * once loaded.
	 */
	public Drawable fetchDrawableFromAssets(Context context, String path) {
		Drawable drawable = drawables.get(path);
		if (drawable == null) {
			try {
				InputStream stream = context.getAssets().open(path);
				drawable = Drawable.createFromStream(stream, path);
				stream.close();
				drawables.put(path, drawable);
			} catch (IOException e) {
				Log.w(DrawableManager.class.getName(), "No drawable in the assets at " + path, e);
			}
		}
		return drawable;
	}
}
