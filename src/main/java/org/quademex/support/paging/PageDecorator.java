package org.quademex.support.paging;

/**
 * Renders the paging links of a page; the application supplies it, usually as a subclass of
 * PageDecoratorSupport.
 */
public interface PageDecorator {

	/**
	 * Returns HTML markup, not plain text.
	 */
	public String renderHtml(Page page);

}
