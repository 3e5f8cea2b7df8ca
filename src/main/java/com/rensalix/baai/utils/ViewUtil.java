/*
 * Reads display metrics for sizes in pixels.
 */
package com.rensalix.baai.utils;

import android.content.Context;

public class ViewUtil {

	/**
	 * The screen width in pixels.
	 */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// giving 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
