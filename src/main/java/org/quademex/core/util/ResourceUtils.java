package org.quademex.core.util;

import java.io.Closeable;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closing resources and finding class-path resources.
 */
public abstract class ResourceUtils {

	private static final Logger logger = LoggerFactory.getLogger(ResourceUtils.class);

	/**
	 * Null-safe; a failure is logged, never thrown.
	 */
	public static void closeResource(Closeable resource) {
		if (resource == null) {
			return;
		}
		try {
			// Failures are only logged, so a close in a finally block does not hide the exception
			// already thrown.
			resource.close();
		} catch (Exception e) {
			logger.warn("close resource failed", e);
		}
	}

	/**
	 * The URL of a class-path resource, looked up by the thread's class loader and then the
	 * class's own; null when there is none.
	 */
	public static URL getResourceURL(String name, Class<?> clazz) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// ClassLoader names take no leading slash. Class.getResource needs '/' to read the name
		// from the class-path root instead of the class's package. "conf/app.xml" is looked up
		// both ways.
		URL url = (loader == null ? null : loader.getResource(name));
		if (url == null) {
			url = clazz.getResource('/' + name);
		}
		return url;
	}
}
