package org.quademex.core.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Emptiness and element-wise equality of collections and arrays; null counts as empty.
 */
public abstract class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean equals(int[] x, int[] y) {
		// Two nulls are equal. Null and non-null are not.
		return Arrays.equals(x, y);
	}

	public static boolean equals(Object[] x, Object[] y) {
		return Arrays.equals(x, y);
	}

	public static boolean equals(List<?> x, List<?> y) {
		// Compares elements in order, so an ArrayList and a LinkedList with the same elements are
		// equal.
		return x == null ? y == null : x.equals(y);
	}
}
