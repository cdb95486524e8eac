/*
 * Maps a List of strings to one VARCHAR column: writes join the list with StringUtils.toString,
 * and reads rebuild it with StringUtils.toList. SQL NULL, empty text and a missing column name
 * read as Collections.emptyList().
 */
package org.quademex.support.hibernate.usertype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quademex.core.util.CollectionUtils;
import org.quademex.core.util.StringUtils;
import org.hibernate.HibernateException;

public class StringListType extends UserTypeSupport {
	
	private static final long serialVersionUID = 5642287605740536459L;

	private static final int[] sqlTypes = new int[] { Types.VARCHAR };

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		List<String> source = (List<String>) value;
		if (source == null) {
			// Collections.emptyList() is immutable, so code that adds to a property copied or
			// loaded from null gets UnsupportedOperationException.
			return Collections.emptyList();
		}
		// A new ArrayList keeps the snapshot apart from later changes to the entity's list; the
		// strings themselves are shared.
		return new ArrayList<String>(source);
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y) {
			return true;
		}
		if (x == null || y == null) {
			return false;
		}

		List<String> xList = (List<String>) x;
		List<String> yList = (List<String>) y;

		// Element comparison is left to CollectionUtils.equals once both lists are non-null.
		return CollectionUtils.equals(xList, yList);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {
		if (names.length < 1) {
			return Collections.emptyList();
		}

		String name = names[0];

		String val = rs.getString(name);

		if (StringUtils.isEmpty(val)) {
			return Collections.emptyList();
		}

		return StringUtils.toList(val);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {
		List<String> list = (List<String>) value;

		String val = StringUtils.toString(list);

		st.setString(index, val);

	}

	@Override
	public Class returnedClass() {
		return List.class;
	}

	@Override
	public int[] sqlTypes() {
		return sqlTypes;
	}

}
