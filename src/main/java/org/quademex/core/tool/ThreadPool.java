package org.quademex.core.tool;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared pool of daemon threads for background tasks.
 */
public class ThreadPool {

	private static final ThreadPool instance = new ThreadPool();

	/**
	 * Cached pool: threads are unbounded and idle ones are reused. Daemon threads mean tasks still
	 * running at JVM exit are abandoned. Threads are named ThreadPool-0, ThreadPool-1 and so on.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(
			new ThreadFactoryBuilder().setDaemon(true).setNameFormat("ThreadPool-%d").build());

	private ThreadPool() {
	}

	public static ThreadPool getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		// The executor is never shut down.
		executor.execute(task);
	}
}
