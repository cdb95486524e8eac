package org.quademex.support.spring.web;

import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Method;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ServletContextAware;

/**
 * Holds lookup maps that are published to the servlet context as attributes, built once by
 * reflection in initialize().
 */
public class CodeConvertHelper implements ServletContextAware {
	
	private static final Logger logger = LoggerFactory.getLogger(CodeConvertHelper.class);
	
	private ServletContext servletContext;
	private volatile boolean initialized = false;
	
	/**
	 * Shared instance. initialize() scans this object's class but invokes the methods on "this",
	 * so the two must be the same type.
	 */
	protected static CodeConvertHelper instance = new CodeConvertHelper();
	
	public static CodeConvertHelper getInstance() {
		return instance;
	}
	
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
	
	public final void initialize() {
		if(initialized) {
			return;
		}
		
		synchronized (this) {
			// Checked again under the lock and set only once every map is built, so a second
			// caller waits for the maps and does not build them again.
			if(initialized) {
				return;
			}
			
			//reflect all methods and execute those named with 'Map' suffix,
			//each of them puts its map into the servlet context
			//only method without parameter will be invoked!
			//DO NOT ADD NON-BUSINESS LOGIC METHOD WITHOUT PARAMETER!
			Method[] allMethods = instance.getClass().getMethods();
			for(Method m : allMethods) {
				String name = m.getName();
				Class[] params = m.getParameterTypes();
				// Only public, parameterless methods whose names end in "Map" run. getMethods()
				// also returns inherited public methods, so any such method in a subclass runs
				// too.
				boolean include = (name.endsWith("Map") && params.length == 0);
				if(include) {
					if(logger.isInfoEnabled()) {
						logger.info("invoke create map: " + name);
					}
					try {
						m.invoke(this);
					} catch (Exception e) {
						if(logger.isErrorEnabled()) {
							logger.error("get map error!", e);
						}
					}
				}
			}
			initialized = true;
		}
	}
	
	/**
	 * Stores the value under the key, and also under a copy with '.' replaced by '_'. For example,
	 * "g.booleanMap" is also stored as "g_booleanMap".
	 */
	protected void contextAttr(String key, Object value) {
		servletContext.setAttribute(key, value);
		if(key.indexOf('.') >= 0) {
			String key2 = key.replace('.', '_');
			servletContext.setAttribute(key2, value);
		}
	}

	public void booleanMap() {
		contextAttr("g.booleanMap", new ImmutableMap.Builder<Object, Object>()
			.put(Boolean.TRUE, "constant.boolean.true")
			.put(Boolean.FALSE, "constant.boolean.false")
			.build());
	}

}
