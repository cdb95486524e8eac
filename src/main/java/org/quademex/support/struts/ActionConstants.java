/*
 * Result names shared by actions. BaseAction implements this interface, so subclasses use the
 * names unqualified, as AbstractCURDAction does with EDIT.
 */
package org.quademex.support.struts;

public interface ActionConstants {
	public static final String FAIL = "fail";
	public static final String ADD = "add";
	public static final String DELETE = "delete";
	public static final String EDIT = "edit";
	
	public static final String QUERY = "query";
	
	public static final String Export = "export";
	
	/**
	 * 列表展示
	 */
	public static final String LIST = "list";
	/**
	 * 详情展示
	 */
	public static final String VIEW = "view";
	//default
	public static final String INDEX= "index";
	/**
	 * 空操作
	 */
	public static final String NOOP = "noop";
	
	/**
	 * AuthorityInterceptor compares the result code with this same literal to decide on JSON
	 * output.
	 */
	public static final String JSON = "json";
	
	
}
