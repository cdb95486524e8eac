package org.quademex.core.tool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A task whose failures are logged instead of thrown to the thread that runs it.
 */
public abstract class TryFreeTask implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(TryFreeTask.class);

	@Override
	public final void run() {
		try {
			call();
		} catch (Throwable e) {
			logger.error("task failed", e);
		}
	}

	public abstract void call();
}
