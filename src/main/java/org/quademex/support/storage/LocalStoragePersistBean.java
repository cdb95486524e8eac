/*
 * Stores one object, and throwing makes LocalStorage retry it.
 */
package org.quademex.support.storage;

import java.io.Serializable;

public interface LocalStoragePersistBean<T extends Serializable> {
	
	public void persist(T obj);

}
