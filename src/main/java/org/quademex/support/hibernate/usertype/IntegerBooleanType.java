/*
 * Maps a Boolean property to an INTEGER column: any nonzero integer reads as true and zero as
 * false, and writes store 1 or 0.
 */
package org.quademex.support.hibernate.usertype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;

public class IntegerBooleanType extends UserTypeSupport {
	
	private static final long serialVersionUID = -7782747376845829563L;
	
	private static final int[] sqlTypes = new int[] { Types.INTEGER };

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		Boolean source = (Boolean) value;
		// A null Boolean copies as Boolean.FALSE, so the snapshot never holds null.
		if (source == null) {
			return Boolean.FALSE;
		}
		return source;
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {

		if (names.length < 1) {
			return null;
		}

		String name = names[0];

		// getInt returns 0 for SQL NULL, so a NULL column reads as false rather than null.
		int value = rs.getInt(name);
		
		return value != 0 ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {
		Boolean val = (Boolean) value;
		// Null is written as 0, matching how a NULL column reads back.
		int valueToSet = 0;
		if (val != null) {
			valueToSet = val.booleanValue() ? 1 : 0;
		}
		st.setInt(index, valueToSet);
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
