package com.norrato.android.myfuelup.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses dates with a pattern.
 */
public final class DateUtils {

	private DateUtils() {
	}

	public static String formatDate(Date date, String pattern) {
		// Locale.US keeps digits and month names fixed whatever the device locale is.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// Strict parsing rejects dates such as 2014-02-30 instead of rolling them into March.
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
