package org.quademex.core.tool.filemonitor;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observes one file; each check compares it with the last one and tells the listeners.
 */
public class FileObserver {

	private final File file;

	private final List<FileListener> listeners = new CopyOnWriteArrayList<FileListener>();

	private boolean exists;
	private long lastModified;
	private long length;

	public FileObserver(File file) {
		this.file = file;
		// The state is taken at construction, so a file that already exists never triggers
		// onCreate.
		this.exists = file.exists();
		this.lastModified = file.lastModified();
		this.length = file.length();
	}

	public FileObserver addListener(FileListener listener) {
		listeners.add(listener);
		return this;
	}

	/**
	 * A change is a new last-modified time or length.
	 */
	public synchronized void check() {
		boolean nowExists = file.exists();
		long nowModified = file.lastModified();
		// Read once before notifying, so every listener sees the same event.
		long nowLength = file.length();
		for (FileListener listener : listeners) {
			if (nowExists && !exists) {
				listener.onCreate(file);
			} else if (!nowExists && exists) {
				listener.onDelete(file);
			} else if (nowExists && (nowModified != lastModified || nowLength != length)) {
				listener.onChange(file);
			}
		}
		// Updated only after all listeners return. If one throws, the old state stays and the
		// event is reported again at the next check.
		exists = nowExists;
		lastModified = nowModified;
		length = nowLength;
	}
}
