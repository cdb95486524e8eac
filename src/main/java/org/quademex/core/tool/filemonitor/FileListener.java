package org.quademex.core.tool.filemonitor;

import java.io.File;
import java.io.Serializable;

/**
 * Told by a FileObserver when its file is created, changed or deleted.
 */
public interface FileListener extends Serializable {

	/**
	 * When checked by FileWatcher, called on its single timer thread, so a slow listener delays
	 * every other observer.
	 */
	public void onCreate(File file);

	public void onChange(File file);

	public void onDelete(File file);

}
