/*
 * Log4j appender that keeps the rendered text of each event logged through one class's logger, so
 * a test can ask whether any message contained a fragment. Call of before the code under test
 * runs, because events logged earlier are not kept.
 */
package org.quademex.support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Collects the messages that one logger writes.
 */
public class LogCapture extends AppenderSkeleton {

	/**
	 * Copy-on-write, so events appended by server or watcher threads do not break a test that is
	 * iterating in contains at the same time.
	 */
	private final List<String> messages = new CopyOnWriteArrayList<String>();

	public static LogCapture of(Class<?> type) {
		LogCapture capture = new LogCapture();
		Logger.getLogger(type).addAppender(capture);
		return capture;
	}

	public boolean contains(String text) {
		for (String message : messages) {
			if (message.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void append(LoggingEvent event) {
		messages.add(event.getRenderedMessage());
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
