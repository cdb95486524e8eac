package org.quademex.support.example;

import javax.servlet.http.HttpSession;

import org.quademex.support.struts.interceptor.AuthorityInterceptor;
import org.quademex.web.ServletUtils;

/**
 * Lets a request through when its session holds a signed-in user.
 */
public class LoginInterceptor extends AuthorityInterceptor {

	private static final long serialVersionUID = 1830546517343213907L;

	@Override
	protected boolean isAuthoritied() {
		// False, so the check never creates a session for an anonymous request. With no current
		// request the session is null and the request is refused.
		HttpSession session = ServletUtils.getSession(false);
		return session != null && session.getAttribute(LoginAction.USER) != null;
	}
}
