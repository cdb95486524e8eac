/*
 * Maps a command Response to a Struts result name and fills in a missing message from a Spring
 * MessageSource. tryGetResponse finds the Response on a BaseAction or under rsp on the value
 * stack. transform localises the message through i18n, then picks a result from the response code.
 * filterResult turns any result into json when JSON output is requested.
 */
package org.quademex.support.struts.util;

import com.opensymphony.xwork2.ActionInvocation;

import java.util.Locale;

import org.quademex.command.Response;
import org.quademex.core.util.StringUtils;
import org.quademex.support.struts.BaseAction;
import org.quademex.web.ServletUtils;
import org.springframework.context.MessageSource;

/**
 * Response辅助类<br/>
 * 
 *
 */
public class ResponseHelper {

	/**
	 * Static and shared by all callers, yet set through an instance setter; i18n needs that setter
	 * to have run before a Response without a message arrives.
	 */
	private static MessageSource messageSource;
	
    public static Response tryGetResponse(ActionInvocation invocation) {
    	// 优先读取action上的，否则读取栈上的
		Object action = invocation.getAction();
		Response response = null;
		// For a BaseAction its rsp is returned even when null; the stack is searched only for
		// other actions.
		if (action instanceof BaseAction){
			response = ((BaseAction)action).getRsp();
		} else {
			// A stack value that is not a Response leaves the result null.
			Object val = invocation.getStack().findValue("rsp");
			if (val instanceof Response) {
				response = (Response) val;
			}
		}
		return response;
    }
    
	/**
	 * 将Response转化为相应结果
	 * @param response
	 * @return
	 */
	public static String transform(Response response) {
		return transform(response, "success", false);
	}
	
	/**
	 * 将Response转化为相应结果
	 * @param response
	 * @return
	 */
	public static String transform(Response response, String successResult) {
		return transform(response, successResult, false);
	}
	
    /**
     * 将Response转化为相应结果
     * @param response
     * @param json
     * @return
     */
    public static String transform(Response response, boolean json) {
    	return transform(response, "success", json);
    }
	
    /**
     * 将Response转化为相应结果<br/>
     * 
     * @param response
     * @param json
     * @return
     */
	public static String transform(Response response, String successResult, boolean json) {
		if (response == null) {
			return filterResult("error", json);
		}
		// 转化msg为i18n
		i18n(response);
		int code = response.getCode();
		// Code 0 gives successResult, 5 gives login, and any other code gives error; for example,
		// code 3 gives error, or json when json is true.
		if (code == 0) {
			return filterResult(successResult, json);
		} else if (code == 5) {
			return filterResult("login", json);
		} else {
			return filterResult("error", json);
		}
	}
	
	public static String filterResult(String result, boolean json) {
		return json ? "json" : result;
	}
	
	/**
	 * 将Response的消息进行转化
	 * @param response
	 */
	public static void i18n(Response response) {
		if (response == null) {
			return;
		}
		// An existing message is never overwritten; only a null one is looked up.
		if (response.getMsg() == null) {
			int code = response.getCode();
			String key = "response.code." + code;
			Locale locale = ServletUtils.getLocale();
			String msg = messageSource.getMessage(key, new Object[0], locale);
			// Code 5 looks up response.code.5; a result equal to the key is treated as
			// untranslated and is not stored.
			if (StringUtils.notEmpty(msg) && !key.equals(msg)) {
				response.setMsg(msg);
			}
		}
	}
	
	/**
	 * 设置messageSource
	 * @param messageSource
	 */
	public void setMessageSource(MessageSource messageSource) {
		ResponseHelper.messageSource = messageSource;
	}
	
}
