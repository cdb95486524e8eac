/*
 * Template for create/read/update/delete actions. add and edit each serve two requests: first they
 * prepare and show the form, and then, once the finished flag is set, they perform the operation.
 * Subclasses supply list, view, doAdd, delete and doEdit, and put list results into the list
 * field.
 */
package org.quademex.support.struts;

import java.util.List;

public abstract class AbstractCURDAction extends  BaseAction {
	private static final long serialVersionUID = -817668510625913162L;
	
	public abstract String list();
	
	public abstract String view();
	
	/**
	 * 添加操作
	 */
	public abstract String doAdd();
	/**
	 * 删除
	 */
	public abstract String delete();
	/**
	 * 编辑
	 */
	public abstract String doEdit();
	
	public String edit(){
		if(isFinished()){
			return doEdit();
		}
		// view() loads the record to fill the form. Its result string is ignored and EDIT is
		// returned.
		view();
		return EDIT;
	}
	public String add(){
		if(isFinished()){
			return doAdd();
		}
		preAdd();
		return ActionConstants.ADD;
	}
	public void preAdd(){
		
	}
	
	/**
	 * 查询预处理
	 * @return
	 */
	public String query(){
		return "query";
	}
	
	protected List list;
	
	public final List getList() {
		return list;
	}

}
