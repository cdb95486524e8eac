package org.quademex.support.hibernate.usertype;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.KXml2DomDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.quademex.core.util.StringUtils;

/**
 * Stores an arbitrary object as XML text in a VARCHAR column via XStream.
 */
public class ObjectXmlType extends UserTypeSupport {
	
	private static final long serialVersionUID = 3358341006364095279L;

	private static final int[] sqlTypes = new int[] { Types.VARCHAR };

	/**
	 * Shared by all instances; it is built once in the static block with annotation autodetection
	 * on and any type allowed, so the application's own objects read back.
	 */
	private static XStream xstream;

	static {
		xstream = new XStream(new KXml2DomDriver());
		xstream.autodetectAnnotations(true);
		xstream.addPermission(AnyTypePermission.ANY);
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		// A copy through XML, so in-place changes to the object are seen as dirty.
		return value == null ? null : xstream.fromXML(xstream.toXML(value));
	}

	/**
	 * Compares the XML of both objects, so a copy equals its original whether or not its class
	 * overrides equals.
	 */
	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		return super.equals(x, y) || (x != null && y != null && xstream.toXML(x).equals(xstream.toXML(y)));
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {

		if (names.length < 1) {
			return null;
		}

		String name = names[0];
		String xml = rs.getString(name);
		// SQL NULL or empty text reads as null.
		return StringUtils.isEmpty(xml) ? null : xstream.fromXML(xml);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {
		String xml = xstream.toXML(value);
		st.setString(index, xml);
	}

	@Override
	public Class returnedClass() {
		return Object.class;
	}

	@Override
	public int[] sqlTypes() {
		return sqlTypes;
	}

}
