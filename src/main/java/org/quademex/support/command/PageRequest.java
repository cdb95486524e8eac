/*
 * Request that carries paging and ordering options for a query: a Page, the field to order by, a
 * descending flag (ascending by default) and a paging switch (on by default). Turning paging off
 * widens the attached Page to one page of Page.MAX_RECORDS rows.
 */
package org.quademex.support.command;

import org.quademex.command.Request;
import org.quademex.support.paging.Page;

/**
 * 支持分页的Request.
 * 
 */
public class PageRequest extends Request {

	private static final long serialVersionUID = 6212998847401351220L;
	
	/** 分页 */
	private Page page;
	/** 排序字段 */
	private String orderBy;
	/** 排序规则: true为倒序, 默认升序 */
	private boolean desc = false;
	/** 是否分页, 默认true */
	private boolean paging = true;
	
	public final void setPage(Page page) {
		this.page = page;
	}
	public final Page getPage() {
		return page;
	}
	public final void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	public final String getOrderBy() {
		return orderBy;
	}
	public final void setDesc(boolean desc) {
		this.desc = desc;
	}
	public final boolean isDesc() {
		return desc;
	}
	public final boolean isPaging() {
		return paging;
	}
	public final void setPaging(boolean paging) {
		this.paging = paging;
		// Only a Page already attached is reset here. A Page set after setPaging(false) keeps its
		// own values, which is why Utils.getPage repeats this reset.
		if (!paging && this.page != null) {
			this.page.setPageNo(1);
			this.page.setPageSize(Page.MAX_RECORDS);
		}
	}
}
