/*
 * Logs the request parameter map at info level before passing control on. It changes neither the
 * parameters nor the result.
 */
package org.quademex.support.struts.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.util.Map;

import org.quademex.core.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParametersLoggingInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 3896983867949000804L;
	private final static Logger logger = LoggerFactory.getLogger(ParametersLoggingInterceptor.class);
	
	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		Map<String,Object> params=invocation.getInvocationContext().getParameters();
		
        logParameters(params);
		return invocation.invoke();
	}

	/**
	 * The isInfoEnabled check avoids building the parameter string when info logging is off. The
	 * method is protected so that subclasses can change what is logged.
	 */
	protected void logParameters(Map<String,Object> params) {
    	if(logger.isInfoEnabled()){
    		logger.info(StringUtils.toString(params));
    	}
    	
    }
}
