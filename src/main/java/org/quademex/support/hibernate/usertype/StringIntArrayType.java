/*
 * Maps an int[] property to one VARCHAR column: writes go through StringUtils.toString, and reads
 * split the text with StringUtils.toArray and parse it with TypeConverter.toIntArray. SQL NULL,
 * empty text and a missing column name all read as an empty int array rather than null.
 */
package org.quademex.support.hibernate.usertype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.quademex.core.util.CollectionUtils;
import org.quademex.core.util.StringUtils;
import org.quademex.core.util.TypeConverter;
import org.hibernate.HibernateException;

public class StringIntArrayType extends UserTypeSupport {

	
	private static final long serialVersionUID = 3966243362861957513L;
	
	private static final int[] sqlTypes = new int[] { Types.VARCHAR };


	@Override
	public Object deepCopy(Object value) throws HibernateException {
		int[] source = (int[]) value;
		if (source == null) {
			return new int[0];
		}
		int[] copy = new int[source.length];
		// A new array holds the snapshot, so setting an element in the entity's array later leaves
		// the copy unchanged and the two can differ in equals.
		System.arraycopy(source, 0, copy, 0, source.length);
		return copy;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y) {
			return true;
		}
		// Reached with a null only when exactly one side is null, since identical references
		// returned above.
		if (x == null || y == null) {
			return false;
		}

		int[] xList = (int[]) x;
		int[] yList = (int[]) y;

		return CollectionUtils.equals(xList, yList);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {
		if (names.length < 1) {
			return new int[0];
		}

		String name = names[0];

		String val = rs.getString(name);

		if (StringUtils.isEmpty(val)) {
			return new int[0];
		}

		String[] sArray = StringUtils.toArray(val);

		return TypeConverter.toIntArray(sArray);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {
		int[] list = (int[]) value;

		String val = StringUtils.toString(list);

		st.setString(index, val);

	}

	@Override
	public int[] sqlTypes() {
		return sqlTypes;
	}

	@Override
	public Class returnedClass() {
		return int[].class;
	}

}
