package org.quademex.support.spring;

import org.springframework.context.ApplicationContext;

/**
 * Holds the application's Spring context, handed over at startup by InitializationListener.
 */
public abstract class SpringObjectFactory {

	/**
	 * Volatile, so every thread sees the context once it is set. Null until startup sets it.
	 */
	private static volatile ApplicationContext appContext;

	public static ApplicationContext getAppContext() {
		return appContext;
	}

	public static void setAppContext(ApplicationContext appContext) {
		SpringObjectFactory.appContext = appContext;
	}
}
