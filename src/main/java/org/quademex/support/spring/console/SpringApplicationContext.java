/*
 * Shuts down the application context held by SpringObjectFactory when destroy is called.
 */
package org.quademex.support.spring.console;

import org.quademex.support.spring.SpringObjectFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;

public class SpringApplicationContext {

	private static final Logger logger = LoggerFactory.getLogger(SpringApplicationContext.class);

	public void destroy() {
		ApplicationContext applicationContext = SpringObjectFactory.getAppContext();
		// A null context or one that is not an AbstractApplicationContext fails this test, so only
		// the log line is written and nothing is closed.
		if (applicationContext instanceof AbstractApplicationContext) {
			AbstractApplicationContext context = (AbstractApplicationContext) applicationContext;
			// Closes the context, which destroys its singleton beans.
			context.destroy();
			logger.info("destory spring application context successfully");
		} else {
			logger.info("spring application not AbstractApplicationContext type, {}", applicationContext);
		}
	}
}
