/*
 * Fetches the root Spring ApplicationContext that Spring's context loader stores in the servlet
 * context and hands it to SpringObjectFactory. If the attribute is missing, it logs a setup
 * message and returns, leaving the factory without a context.
 */
package org.quademex.support.spring.web.listenser;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.quademex.support.spring.SpringObjectFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

public class InitializationListener implements ServletContextListener {
	
	private static final Logger logger = LoggerFactory.getLogger(InitializationListener.class);
	
	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		
		// The attribute exists only once the context loader has started the root context, and
		// listeners start in the order they are declared, so this listener must be declared after
		// that loader.
		ApplicationContext appContext = (ApplicationContext) servletContext
			.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
		
		if(appContext == null) {
			String message = "********** FATAL ERROR STARTING UP STRUTS-SPRING INTEGRATION **********\n" +
			"Looks like the Spring listener was not configured for sampleco web app! \n" +
			"Nothing will work until WebApplicationContextUtils returns a valid ApplicationContext.\n" +
			"You might need to add the following to web.xml: \n" + 
			"    <listener>\n" +
			"        <listener-class>org.springframework.web.context.ContextLoaderListener</listener-class>\n" +
			"    </listener>";
			logger.error(message);
			return;
		}
		
		SpringObjectFactory.setAppContext(appContext);
		logger.info("find Spring ApplicationContext from ServletContext successfully");
	}

	public void contextDestroyed(ServletContextEvent event) {
		
		
	}

}
