package org.quademex.support.example;

import java.util.Locale;

import org.quademex.support.paging.Page;
import org.quademex.support.paging.PageDecoratorSupport;
import org.quademex.web.ServletUtils;

/**
 * Previous and next links that keep the request's other parameters.
 */
public class ExamplePageDecorator extends PageDecoratorSupport {

	/**
	 * Page 1 gets no previous link. The next link is always rendered, even on or after the last
	 * page.
	 */
	@Override
	public String renderHtml(Page page) {
		// Null outside a request.
		Locale locale = ServletUtils.getLocale();
		String parameters = buildRequestParameters();
		StringBuilder html = new StringBuilder("<p class=\"paging\">");
		if (page.getPageNo() > 1) {
			link(html, buildPageParameter(parameters, page.getPageNo() - 1, page.getPageSize()), getMessage("page.previous", locale));
		}
		html.append(getMessage("page.current", new Object[] { page.getPageNo() }, locale));
		link(html, buildPageParameter(parameters, page.getPageNo() + 1, page.getPageSize()), getMessage("page.next", locale));
		return html.append("</p>").toString();
	}

	private static void link(StringBuilder html, String url, String text) {
		// Ampersands in the URL become &amp; so the href is valid HTML. The link text is appended
		// unescaped.
		html.append(" <a href=\"").append(url.replace("&", "&amp;")).append("\">").append(text).append("</a> ");
	}
}
