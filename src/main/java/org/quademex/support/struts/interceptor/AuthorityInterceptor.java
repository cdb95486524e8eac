/*
 * Guards each action. When the subclass's isAuthoritied returns false, the action is never invoked
 * and "login" is returned. Otherwise the interceptor registers itself as a pre-result listener.
 * After the action runs but before its result renders, execute rewrites the result code from the
 * action's Response via ResponseHelper, and first invalidates the HTTP session for one response
 * code.
 */
package org.quademex.support.struts.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.opensymphony.xwork2.interceptor.PreResultListener;

import javax.servlet.http.HttpSession;

import org.quademex.command.Response;
import org.quademex.support.struts.util.ResponseHelper;
import org.quademex.web.ServletUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthorityInterceptor extends AbstractInterceptor implements PreResultListener{

	private static final long serialVersionUID = -9213299409015899176L;
	private static final Logger logger=LoggerFactory.getLogger(AuthorityInterceptor.class);
	
	public void beforeResult(ActionInvocation invocation, String resultCode) {
		String result=execute(invocation,resultCode);
		invocation.setResultCode(result);
	}
	
	

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		if(isAuthoritied()){
			// The listener must be added before invoke so that it fires before the result
			// executes.
			invocation.addPreResultListener(this);
			return invocation.invoke();
		}
		
		return "login";
	}



	protected abstract boolean isAuthoritied();

	protected String execute(ActionInvocation invocation,String resultCode){
		Response response=ResponseHelper.tryGetResponse(invocation);
		// Without a Response the action's own result code stays.
		if(response==null) return resultCode;
		int code=response.getCode();
		
		// 5: session expired
		if(code==5){
			logger.info("session expired! ");
			HttpSession httpSession= ServletUtils.getSession(false);
			// getSession(false) never creates a session. Any exception from invalidate is ignored
			// so the result is still transformed.
			if(httpSession!=null&&ServletUtils.isSessionValid(httpSession)){
				try{
					httpSession.invalidate();
				}catch (Exception e) {
				}
			}
		}
		// JSON transformation applies only when the action returned exactly "json".
		boolean json="json".equals(resultCode);
		return ResponseHelper.transform(response,resultCode, json);
		
	}

}
