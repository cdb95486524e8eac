/*
 * Maps a TimeZone property to a VARCHAR column holding its ID; SQL NULL, empty text and a null
 * property all resolve to the JVM default time zone.
 */
package org.quademex.support.hibernate.usertype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.TimeZone;

import org.quademex.core.util.StringUtils;
import org.hibernate.HibernateException;

public class StringTimeZoneType extends UserTypeSupport {
	
	private static final long serialVersionUID = -7782747376845829563L;
	
	private static final int[] sqlTypes = new int[] { Types.VARCHAR };

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		return value;
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {

		if (names.length < 1) {
			return null;
		}

		String name = names[0];

		String value = rs.getString(name);
		
		if (StringUtils.notEmpty(value)) {
			// TimeZone.getTimeZone falls back to GMT for an ID it does not know, so a stored value
			// such as Mars/Base reads as GMT without error.
			return TimeZone.getTimeZone(value);
		}

		return TimeZone.getDefault();
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {
		TimeZone val = (TimeZone) value;
		
		if (val == null) {
			// Null is stored as the default zone's ID, so it reads back as that zone even if the
			// default later changes.
			val = TimeZone.getDefault();
		}

		String valueToSet =  val.getID();
		st.setString(index, valueToSet);
	}

	@Override
	public Class returnedClass() {
		return TimeZone.class;
	}

	@Override
	public int[] sqlTypes() {
		return sqlTypes;
	}

}
