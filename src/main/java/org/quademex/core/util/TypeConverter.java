package org.quademex.core.util;

import java.math.BigDecimal;

/**
 * Converts text to numbers and booleans, giving the default where the text does not parse.
 */
public abstract class TypeConverter {

	public static int toInt(String str, int defaultValue) {
		if (StringUtils.isEmpty(str)) {
			return defaultValue;
		}
		try {
			// Trimmed, so " 42 " gives 42. Out-of-range text such as "3000000000" also gives the
			// default.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long toLong(String str, long defaultValue) {
		if (StringUtils.isEmpty(str)) {
			return defaultValue;
		}
		try {
			// Trimmed. Values beyond the long range give the default.
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Only "true" and "false", in any case, parse.
	 */
	public static boolean toBoolean(String str, boolean defaultValue) {
		// Only null is checked here. Blank text, "yes" or "1" also fall through to the default.
		if (str == null) {
			return defaultValue;
		}
		String value = str.trim();
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * A part that does not parse becomes 0.
	 */
	public static int[] toIntArray(String[] array) {
		// A null array throws. {"1", "x", ""} gives {1, 0, 0}.
		int[] result = new int[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = toInt(array[i], 0);
		}
		return result;
	}

	/**
	 * An empty part becomes null.
	 */
	public static BigDecimal[] toBigDecimalArray(String[] array) {
		BigDecimal[] result = new BigDecimal[array.length];
		for (int i = 0; i < array.length; i++) {
			// Unlike toIntArray, text that is not a number throws NumberFormatException. A part of
			// only spaces is not empty and throws as well.
			result[i] = StringUtils.isEmpty(array[i]) ? null : new BigDecimal(array[i].trim());
		}
		return result;
	}
}
