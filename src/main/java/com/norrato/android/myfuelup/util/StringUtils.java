package com.norrato.android.myfuelup.util;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Small text helpers.
 */
public final class StringUtils {

	/**
	 * Shared by all threads; holds the last id handed out.
	 */
	private static final AtomicLong lastId = new AtomicLong();

	private StringUtils() {
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * A number without trailing zeros: 2.0 gives "2", 1.5 gives "1.5".
	 */
	public static String trailingZero(float value) {
		// Going through Float.toString gives 0.1f as "0.1", not its long binary expansion.
		// toPlainString keeps 10.0 as "10" rather than "1E+1". NaN or infinity throws.
		return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
	}

	/**
	 * A food group as a heading: "dairy_products" gives "Dairy Products".
	 */
	public static String formatGroupName(String foodGroup) {
		StringBuilder result = new StringBuilder();
		// A run of spaces or underscores counts as one break, and the rest of each word keeps its
		// case.
		for (String word : foodGroup.replace('_', ' ').trim().split("\\s+")) {
			if (word.length() > 0) {
				result.append(result.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0)))
						.append(word.substring(1));
			}
		}
		return result.toString();
	}

	/**
	 * An id that is new on every call.
	 */
	public static String generateId() {
		long now = System.currentTimeMillis();
		long last;
		do {
			last = lastId.get();
			// The id is the clock in milliseconds, moved past the last id issued. Two calls in the
			// same millisecond, or after the clock steps back, still differ. The loop retries when
			// another thread wins.
			now = Math.max(now, last + 1);
		} while (!lastId.compareAndSet(last, now));
		return Long.toString(now);
	}
}
