/*
 * Receives the object, file path, caller context and error from failed tasks.
 */
package org.quademex.support.storage;

import java.io.Serializable;

public interface LocalStoragePersistListener<T extends Serializable, C> {
	
	public void onFailed(T obj, String file, C context, Throwable error);
	
}
