package org.quademex.command;

import java.io.Serializable;

/**
 * Result of a command: code 0 is success, 5 an expired session, any other code an error.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 3158229519043916370L;

	/** 结果代码 */
	private int code;
	/** 结果消息 */
	private String msg;

	/**
	 * The code stays 0, success, until a setter changes it. The accessors are final, so subclasses
	 * cannot change them.
	 */
	public final int getCode() {
		return code;
	}
	public final void setCode(int code) {
		this.code = code;
	}
	public final String getMsg() {
		return msg;
	}
	public final void setMsg(String msg) {
		this.msg = msg;
	}
}
