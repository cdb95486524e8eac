/*
 * Dynamic proxy handler that sends each call on the service interface to several Hessian proxies,
 * one per service URL, in the map's iteration order. A failing URL is logged and skipped so the
 * rest are still tried, and the caller receives the value from the last URL that succeeded. With
 * enableContext, each successful URL's result is also collected in a thread-local map that
 * getContext exposes and cleanContext removes.
 */
package org.quademex.support.spring.remoting;

import com.caucho.hessian.client.HessianRuntimeException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.ConnectException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.quademex.core.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.remoting.RemoteProxyFailureException;
import org.springframework.remoting.support.RemotingSupport;

public class MultipleHessianInvocationProxy extends RemotingSupport implements InvocationHandler {

	private static final Logger log = LoggerFactory.getLogger(MultipleHessianInvocationProxy.class);

	private Map<String, Object> proxies = Collections.emptyMap();

	private boolean enableContext = false;

	/**
	 * Shared by all instances; it keeps the map from this thread's most recent call made with
	 * enableContext until cleanContext runs or the next such call replaces it.
	 */
	private static final ThreadLocal<Map<String, Object>> context = new ThreadLocal<Map<String, Object>>();

	MultipleHessianInvocationProxy(Map<String, Object> proxies, boolean enableContext) {
		this.proxies = proxies;
		this.enableContext = enableContext;
	}

	/**
	 * 获取ThreadLocal散布结果
	 */
	public static Map<String, Object> getContext() {
		return context.get();
	}

	/**
	 * 清空ThreadLocal，释放内存
	 */
	public static void cleanContext() {
		context.remove();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (CollectionUtils.isEmpty(proxies)) {
			throw new IllegalStateException("MultipleHessianInvocationProxy is not properly initialized");
		}

		Object ret = null;
		Map<String, Object> map = null;
		if (enableContext) {
			// 保存ThreadLocal分散结果
			map = new LinkedHashMap<String, Object>(proxies.size());
			// Set before the loop, so getContext sees a fresh map even when every URL fails; in
			// that case the map stays empty.
			context.set(map);
		}
		for (Map.Entry<String, Object> entry : proxies.entrySet()) {
			String serviceUrl = entry.getKey();
			Object hessianProxy = entry.getValue();
			try {
				ret = invokeInternal(method, args, hessianProxy, serviceUrl);

				// 设置ThreadLocal分散结果
				if (enableContext && map != null) {
					// 设置多服务调用返回值，这里设置的是单个URL的返回值
					map.put(serviceUrl, ret);
				}
			} catch (Exception ex) {
				// Only Exception is caught here; the failed URL gets no context entry and ret
				// keeps the earlier value. With URLs A, B, C where C fails, the caller gets B's
				// result; if all fail, null.
				log.error("invoke Hessian proxy failed", ex);
			}
		}
		return ret;
	}

	protected Object invokeInternal(Method method, Object[] args, Object hessianProxy, String serviceUrl) throws Throwable {

		// The thread context class loader is swapped for the call, and the finally block restores
		// it even when the call fails.
		ClassLoader originalClassLoader = overrideThreadContextClassLoader();
		try {
			return method.invoke(hessianProxy, args);
		} catch (InvocationTargetException ex) {
			// Hessian transport failures are unwrapped to their root cause and converted; any
			// other exception thrown by the target method is rethrown unchanged.
			if (ex.getTargetException() instanceof HessianRuntimeException) {
				HessianRuntimeException hre = (HessianRuntimeException) ex.getTargetException();
				throw convertHessianAccessException(hre.getRootCause() != null ? hre.getRootCause() : hre, serviceUrl);
			} else if (ex.getTargetException() instanceof UndeclaredThrowableException) {
				UndeclaredThrowableException utex = (UndeclaredThrowableException) ex.getTargetException();
				throw convertHessianAccessException(utex.getUndeclaredThrowable(), serviceUrl);
			} else {
				throw ex.getTargetException();
			}
		} catch (Throwable ex) {
			// Reached only when method.invoke itself fails, for example with access or argument
			// errors; exceptions thrown in the handler above are not caught by this sibling
			// clause.
			throw new RemoteProxyFailureException(new StringBuilder("Failed to invoke Hessian proxy for remote service [")
					.append(serviceUrl).append("]").toString(), ex);
		} finally {
			resetThreadContextClassLoader(originalClassLoader);
		}
	}

	protected RemoteAccessException convertHessianAccessException(Throwable ex, String serviceUrl) {
		// A refused connection surfacing as ConnectException becomes
		// RemoteConnectFailureException; anything else becomes a general RemoteAccessException
		// naming the URL.
		if (ex instanceof ConnectException) {
			return new RemoteConnectFailureException(
					new StringBuilder("Cannot connect to Hessian remote service at [").append(serviceUrl).append("]").toString(), ex);
		} else {
			return new RemoteAccessException(
					new StringBuilder("Cannot access Hessian remote service at [").append(serviceUrl).append("]").toString(), ex);
		}
	}
}
