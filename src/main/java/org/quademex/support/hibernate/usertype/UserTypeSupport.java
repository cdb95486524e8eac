package org.quademex.support.hibernate.usertype;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Base of the user types: null-safe equality, and caching and merging through deepCopy.
 */
public abstract class UserTypeSupport implements UserType, Serializable {

	private static final long serialVersionUID = -1869021440391802353L;

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y) {
			return true;
		}
		if (x == null || y == null) {
			return false;
		}
		// Delegates to the value's equals, so mapped classes need value equality for dirty
		// checking to work.
		return x.equals(y);
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return x == null ? 0 : x.hashCode();
	}

	@Override
	public boolean isMutable() {
		// Mutable, so Hibernate snapshots values through deepCopy. A subclass's deepCopy must
		// return a real copy, or changes go unnoticed.
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		// deepCopy must return a Serializable value, or this cast throws ClassCastException when
		// the value is cached.
		return (Serializable) deepCopy(value);
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return deepCopy(cached);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return deepCopy(original);
	}
}
