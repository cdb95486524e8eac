/*
 * Builds paging links from the current request: buildRequestParameters rebuilds the request URI
 * with every parameter except the two paging ones, and buildPageParameter or
 * buildPageSizeParameter append fresh paging values to that string. Messages are looked up through
 * a MessageSource that must be set with setMessageSource before getMessage is called.
 */
package org.quademex.support.paging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.quademex.web.ServletUtils;
import org.springframework.context.MessageSource;

public abstract class PageDecoratorSupport implements PageDecorator {
	
	private MessageSource messageSource;

	/**
	 * 获取国际化资源
	 */
	protected String getMessage(String code, Locale locale) {
		return messageSource.getMessage(code, null, locale);
	}
	
	/**
	 * 获取国际化资源
	 */
	protected String getMessage(String code, Object[] args , Locale locale) {
		return messageSource.getMessage(code, args, locale);
	}
	
	/**
	 * 创建请求参数（不包含page参数）
	 */
	protected String buildRequestParameters() {

		HttpServletRequest request = ServletUtils.getRequest();

		Enumeration enu = request.getParameterNames();

		StringBuilder requestURI = new StringBuilder();

		requestURI.append(request.getRequestURI()).append('?');

		String charset = request.getCharacterEncoding();
		// Without a request encoding, keys and values are URL-encoded as UTF-8.
		if (charset == null) {
			charset = "UTF-8";
		}

		int index = 0;
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();

			// Paging parameters are dropped here so the builders below can append new ones without
			// duplicates.
			if ("page.pageNo".equals(key) || "page.pageSize".equals(key)) {
				continue;
			}

			// getParameter gives only the first value, so a parameter sent twice appears once in
			// the link.
			String value = request.getParameter(key);

			String encodedKey = encodeComponent(key, charset);
			String encodedValue = encodeComponent(value, charset);

			if (index++ == 0) {
				requestURI.append(encodedKey).append('=').append(encodedValue);
			} else {
				requestURI.append('&').append(encodedKey).append('=').append(encodedValue);
			}

		}

		return requestURI.toString();
	}
	
	/**
	 * 创建分页请求参数
	 */
	protected String buildPageParameter(String requestParameters,
			int pageNumber, int pageSize) {

		StringBuilder buff = new StringBuilder(requestParameters);

		// For /list?q=a, page 3 and size 20 this yields /list?q=a&page.pageSize=20&page.pageNo=3;
		// for /list? no ampersand is added.
		if (buff.charAt(buff.length() - 1) != '?') {
			buff.append('&');
		}

		buff.append("page.pageSize").append('=').append(pageSize);
		buff.append('&').append("page.pageNo").append('=').append(pageNumber);

		HttpServletResponse response = ServletUtils.getResponse();

		// encodeURL may add the session ID when cookies are not in use.
		return response.encodeURL(buff.toString());
	}
	
	/**
	 * 给请求参数加上分页条件size参数
	 */
	protected String buildPageSizeParameter(String requestParameters,
			int pageSize) {
		
		// Unlike buildPageParameter, this result is not passed through encodeURL.
		if(requestParameters.endsWith("?")) {
			return String.format("%s%s=%s", requestParameters,
					"page.pageSize", pageSize);
		}
		
		return String.format("%s&%s=%s", requestParameters,
				"page.pageSize", pageSize);
	}
	
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	private static String encodeComponent(String text, String charset) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
