package com.velvino.utils;

import android.content.Context;

public class ScreenUtils {
	/**
	 * Converts density-independent pixels to whole pixels for the screen density, rounding to
	 * the nearest pixel.
	 */
	public static int convertDpToPixels(Context context, float dp) {
		// Rounds to the nearest pixel, e.g. 9dp at density 1.5 is 13.5, giving 14 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
