package org.quademex.web;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The current request and response, as Spring's RequestContextFilter binds them to the thread.
 */
public abstract class ServletUtils {

	public static HttpServletRequest getRequest() {
		ServletRequestAttributes attributes = getAttributes();
		// Null on threads with no bound request, such as timer or pool threads.
		return attributes == null ? null : attributes.getRequest();
	}

	public static HttpServletResponse getResponse() {
		ServletRequestAttributes attributes = getAttributes();
		return attributes == null ? null : attributes.getResponse();
	}

	/**
	 * The locale of the current request, null outside a request.
	 */
	public static Locale getLocale() {
		HttpServletRequest request = getRequest();
		return request == null ? null : request.getLocale();
	}

	public static HttpSession getSession(boolean create) {
		HttpServletRequest request = getRequest();
		// False never creates a session. True may create one, which the servlet API refuses once
		// the response is committed.
		return request == null ? null : request.getSession(create);
	}

	/**
	 * False once the session has been invalidated.
	 */
	public static boolean isSessionValid(HttpSession session) {
		if (session == null) {
			return false;
		}
		try {
			// Any call on an invalidated session throws IllegalStateException, so this getter
			// serves as a check.
			session.getCreationTime();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private static ServletRequestAttributes getAttributes() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Other RequestAttributes kinds count as no request.
		return attributes instanceof ServletRequestAttributes ? (ServletRequestAttributes) attributes : null;
	}
}
