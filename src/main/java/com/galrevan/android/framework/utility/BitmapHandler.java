package com.galrevan.android.framework.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes image files scaled down to about the screen's size, so that large camera files fit in
 * memory.
 */
public class BitmapHandler {

	/**
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size is read; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int largest = Math.max(metrics.widthPixels, metrics.heightPixels);
		int sample = 1;
		// Halves while the result stays at least the screen's size. For a 4000 px photo and a 1280
		// px screen: 4000/2 = 2000 ≥ 1280, 4000/4 = 1000 < 1280, so sample is 2.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= largest) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is no longer set.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
