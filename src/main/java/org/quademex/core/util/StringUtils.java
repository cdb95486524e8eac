package org.quademex.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * String helpers; lists are joined with ',' in the form toArray and toList read back.
 */
public abstract class StringUtils {

	private static final char SEPARATOR = ',';

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean notEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Removes every occurrence of the character.
	 */
	public static String deleteCharacter(String str, char ch) {
		// Returns the same instance when there is nothing to remove. Null stays null.
		if (isEmpty(str) || str.indexOf(ch) < 0) {
			return str;
		}
		StringBuilder buf = new StringBuilder(str.length());
		for (int i = 0, len = str.length(); i < len; i++) {
			char c = str.charAt(i);
			if (c != ch) {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Splits on the separator keeping empty parts, so "18::30" gives three parts. Null or empty
	 * text gives an empty array.
	 */
	public static String[] toArray(String str, char separator) {
		if (isEmpty(str)) {
			return new String[0];
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		// Unlike String.split, empty parts and trailing empty parts are kept: "a,,b," gives "a",
		// "", "b" and "".
		while ((index = str.indexOf(separator, start)) >= 0) {
			parts.add(str.substring(start, index));
			start = index + 1;
		}
		// The text after the last separator, empty when the text ends with one.
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String[] toArray(String str) {
		return toArray(str, SEPARATOR);
	}

	public static List<String> toList(String str) {
		// Copied into an ArrayList so the result can grow, which the Arrays.asList view cannot.
		return new ArrayList<String>(Arrays.asList(toArray(str)));
	}

	/**
	 * {1, 2, 3} gives "1,2,3", an empty array gives "", and null gives null.
	 */
	public static String toString(int[] array) {
		if (array == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				buf.append(SEPARATOR);
			}
			buf.append(array[i]);
		}
		return buf.toString();
	}

	/**
	 * Null elements are written as empty parts.
	 */
	public static String toString(Object[] array) {
		return array == null ? null : toString(Arrays.asList(array));
	}

	/**
	 * Commas inside elements are not escaped, so such an element splits into several when read
	 * back by toArray.
	 */
	public static String toString(Collection<?> collection) {
		if (collection == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		boolean first = true;
		for (Object element : collection) {
			if (!first) {
				buf.append(SEPARATOR);
			}
			first = false;
			// [a, null, b] gives "a,,b".
			if (element != null) {
				buf.append(element);
			}
		}
		return buf.toString();
	}

	/**
	 * Readable key=value text for logs; array values are shown by their content.
	 */
	public static String toString(Map<?, ?> map) {
		if (map == null) {
			// The text "null" rather than null, unlike the other toString methods.
			return "null";
		}
		StringBuilder buf = new StringBuilder("{");
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			// More than "{" in the buffer means an entry has already been written.
			if (buf.length() > 1) {
				buf.append(", ");
			}
			Object value = entry.getValue();
			// Nested Object arrays show their content. A primitive array such as int[] is not an
			// Object[] and prints as its identity.
			buf.append(entry.getKey()).append('=')
				.append(value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value));
		}
		return buf.append('}').toString();
	}
}
