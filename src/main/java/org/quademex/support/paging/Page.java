package org.quademex.support.paging;

import java.io.Serializable;

/**
 * Paging state of a query: the page number, from 1, and the rows of a page.
 */
public class Page implements Serializable {

	private static final long serialVersionUID = -2203370919473541316L;

	/** Page size that means every row in one page. */
	public static final int MAX_RECORDS = Integer.MAX_VALUE;

	/** 页码, 从1开始 */
	private int pageNo = 1;
	/** 每页记录数 */
	private int pageSize = 20;

	public final int getPageNo() {
		return pageNo;
	}
	/**
	 * Not checked: 0 or negative numbers are kept as given.
	 */
	public final void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public final int getPageSize() {
		return pageSize;
	}
	/**
	 * Not checked. With MAX_RECORDS, offsets must be computed in long, as ItemAction does.
	 */
	public final void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
