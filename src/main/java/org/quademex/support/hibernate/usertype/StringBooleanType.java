/*
 * Maps a Boolean property to a VARCHAR column holding text: reads go through
 * TypeConverter.toBoolean, and writes store the text of Boolean.toString, so null and false are
 * both stored as false.
 */
package org.quademex.support.hibernate.usertype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.quademex.core.util.TypeConverter;
import org.hibernate.HibernateException;

public class StringBooleanType extends UserTypeSupport {

	private static final long serialVersionUID = -7782747376845829563L;

	private static final int[] sqlTypes = new int[] { Types.VARCHAR };

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		Boolean source = (Boolean) value;
		// A null Boolean copies as Boolean.FALSE, the same value nullSafeSet would write for it.
		if (source == null) {
			return Boolean.FALSE;
		}
		return source;
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {

		// With no column name the property reads as null, not false.
		if (names.length < 1) {
			return null;
		}

		String name = names[0];
		// getString returns null for SQL NULL; the converter gets that null along with false as
		// its second argument.
		String value = rs.getString(name);

		return TypeConverter.toBoolean(value, false);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {
		Boolean val = (Boolean) value;

		// Writes "true" or "false"; a null value is written as "false".
		String valueToSet = Boolean.toString(val != null && val.booleanValue());
		st.setString(index, valueToSet);
	}

	@Override
	public Class returnedClass() {
		return Boolean.class;
	}

	@Override
	public int[] sqlTypes() {
		return sqlTypes;
	}

}
