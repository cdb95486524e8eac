package org.quademex.support.example;

import java.util.Map;

import org.quademex.command.Response;
import org.quademex.core.util.StringUtils;
import org.quademex.support.spring.web.SecurityHelper;
import org.quademex.support.struts.BaseAction;
import org.quademex.support.struts.util.ResponseHelper;
import org.quademex.web.ServletUtils;

/**
 * Signs a user of the example in and out. The password arrives RSA-encrypted by the login page.
 */
public class LoginAction extends BaseAction {

	private static final long serialVersionUID = -5034263196718435652L;

	/** 用户名或密码错误 */
	public static final int CODE_WRONG_PASSWORD = 2;
	/** 已退出 */
	public static final int CODE_LOGGED_OUT = 5;
	/** Session attribute of the signed-in user. */
	public static final String USER = "user";

	/**
	 * Injected, and not serialized with the action.
	 */
	private transient SecurityHelper securityHelper;
	private transient Map<String, String> users;
	private String username;
	private String password;

	/**
	 * Shows the form until a user name is sent, then checks the decrypted password.
	 */
	@Override
	public String execute() {
		// No user name means the form is only being shown, so no response code is set.
		if (StringUtils.isEmpty(username)) {
			return LOGIN;
		}
		rsp = new Response();
		// A null result counts as a wrong password.
		String plain = securityHelper.decryptFromJs(password);
		// users maps user name to plain password. An unknown user looks up null, which never
		// equals the decrypted text.
		if (plain != null && plain.equals(users.get(username))) {
			// Creates the session if needed. LoginInterceptor checks this attribute.
			ServletUtils.getSession(true).setAttribute(USER, username);
		} else {
			rsp.setCode(CODE_WRONG_PASSWORD);
		}
		return ResponseHelper.transform(rsp);
	}

	/**
	 * Code 5: AuthorityInterceptor ends the session and shows the login page.
	 */
	public String logout() {
		rsp = new Response();
		// The session is not touched here.
		rsp.setCode(CODE_LOGGED_OUT);
		return LOGIN;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
	public void setUsers(Map<String, String> users) {
		this.users = users;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
