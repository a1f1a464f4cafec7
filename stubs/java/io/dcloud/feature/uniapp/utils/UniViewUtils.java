package io.dcloud.feature.uniapp.utils;

import android.content.res.Resources;

/**
 * Stand-in for the uni-app host SDK (not served here): size conversion from the design width.
 */
public class UniViewUtils {
	/** A size given against a page viewPortWidth wide, in pixels of the screen's width. */
	public static int getRealPxByWidth2(float value, int viewPortWidth) {
		return Math.round(value * Resources.getSystem().getDisplayMetrics().widthPixels / viewPortWidth);
	}
}
