package org.quademex.support.hibernate;

import org.hibernate.criterion.Example;
import org.hibernate.type.Type;

/**
 * Includes a property value only when it is not null, not an empty String and not a numeric zero.
 */
public class NotNullOrEmptyOrZeroPropertySelector implements Example.PropertySelector {

	private static final long serialVersionUID = 6130460361420592367L;

	@Override
	public boolean include(Object propertyValue, String propertyName, Type type) {
		if (propertyValue == null) {
			return false;
		}
		if (propertyValue instanceof String) {
			// Whitespace such as " " is non-empty and included.
			return ((String) propertyValue).length() > 0;
		}
		if (propertyValue instanceof Number) {
			// Through doubleValue, 0, 0L, 0.0, -0.0 and BigDecimal zero are all excluded, so a
			// real zero cannot be matched by example.
			return ((Number) propertyValue).doubleValue() != 0;
		}
		return true;
	}
}
