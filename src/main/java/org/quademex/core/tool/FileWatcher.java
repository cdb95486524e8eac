package org.quademex.core.tool;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.quademex.core.tool.filemonitor.FileObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks each observed file every second on a daemon timer.
 */
public class FileWatcher {

	private static final Logger logger = LoggerFactory.getLogger(FileWatcher.class);

	private static final long INTERVAL = 1000L;

	/**
	 * Created when the class loads, so the timer thread starts on first use of FileWatcher.
	 */
	private static final FileWatcher instance = new FileWatcher();

	/**
	 * Copy-on-write lets addObserver run while the timer iterates. Observers are never removed.
	 */
	private final List<FileObserver> observers = new CopyOnWriteArrayList<FileObserver>();

	private FileWatcher() {
		// A daemon thread does not keep the JVM alive. The first check runs one second after
		// construction.
		new Timer("FileWatcher", true).schedule(new TimerTask() {
			@Override
			public void run() {
				for (FileObserver observer : observers) {
					// Catching per observer keeps one failure from reaching the Timer, which would
					// stop all further checks. Errors are not caught.
					try {
						observer.check();
					} catch (Exception e) {
						logger.error("check file failed", e);
					}
				}
			}
		}, INTERVAL, INTERVAL);
	}

	public static FileWatcher getInstance() {
		return instance;
	}

	public void addObserver(FileObserver observer) {
		observers.add(observer);
	}
}
