package org.quademex.command;

import java.io.Serializable;

/**
 * Base of every request command.
 */
public class Request implements Serializable {

	/**
	 * Serializable, so fields added by subclasses must be serializable or transient.
	 */
	private static final long serialVersionUID = -4620416741535880614L;

}
