/*
 * Adds a last fallback that LocalStorage calls once all retries fail.
 */
package org.quademex.support.storage;

import java.io.Serializable;

public interface LocalStoragePersistBeanFailedSupport<T extends Serializable> extends LocalStoragePersistBean<T> {

	public void persistOnFailed(T obj);
	
}
