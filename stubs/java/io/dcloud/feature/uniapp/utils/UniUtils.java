package io.dcloud.feature.uniapp.utils;

/**
 * Stand-in for the uni-app host SDK (not served here): value conversion for props.
 */
public class UniUtils {
	/**
	 * A number, or its text ("12", " 12.7 "), as an int; a fraction is cut off. Throws
	 * NumberFormatException when the value reads as no number.
	 */
	public static int parseInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return (int) Float.parseFloat(String.valueOf(value).trim());
	}
}
