/*
 * Response that returns to the caller the Page used for a paged query.
 */
package org.quademex.support.command;

import org.quademex.command.Response;
import org.quademex.support.paging.Page;

public class PageResponse extends Response {

	private static final long serialVersionUID = -1425557165608311226L;

	private Page page;
	
	public final void setPage(Page page) {
		this.page = page;
	}
	public final Page getPage() {
		return page;
	}
}
