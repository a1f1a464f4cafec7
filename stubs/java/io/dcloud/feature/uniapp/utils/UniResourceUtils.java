package io.dcloud.feature.uniapp.utils;

import android.graphics.Color;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the uni-app host SDK (not served here): CSS colours as Android colour ints.
 */
public class UniResourceUtils {
	private static final Pattern RGB = Pattern.compile(
			"rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*([\\d.]+)\\s*)?\\)");

	public static int getColor(String color) {
		return getColor(color, 0);
	}

	/**
	 * #RGB, #RRGGBB, #AARRGGBB (Android's order), Android's colour names, rgb(r,g,b) and
	 * rgba(r,g,b,a) with a from 0 to 1; anything else gives fallback.
	 */
	public static int getColor(String color, int fallback) {
		if (color == null || color.trim().isEmpty()) {
			return fallback;
		}
		String c = color.trim().toLowerCase(Locale.ROOT);
		try {
			Matcher m = RGB.matcher(c);
			if (m.matches()) {
				float a = m.group(4) == null ? 1f : Math.min(1f, Float.parseFloat(m.group(4)));
				return Color.argb(Math.round(a * 255), channel(m.group(1)), channel(m.group(2)), channel(m.group(3)));
			}
			if (c.matches("#[0-9a-f]{3}")) {
				c = new String(new char[]{'#', c.charAt(1), c.charAt(1), c.charAt(2), c.charAt(2), c.charAt(3), c.charAt(3)});
			}
			return Color.parseColor(c);
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	private static int channel(String value) {
		return Math.min(255, Integer.parseInt(value));
	}
}
