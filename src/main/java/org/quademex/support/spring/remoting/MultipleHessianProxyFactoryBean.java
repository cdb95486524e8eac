/*
 * Spring factory bean that builds one Hessian client proxy per service URL and exposes them as a
 * single JDK dynamic proxy implementing serviceInterface, backed by
 * MultipleHessianInvocationProxy. The setters configure a shared HessianProxyFactory and the URL
 * list. afterPropertiesSet then creates the proxies once, and getObject returns the combined
 * proxy, so every call is sent to all URLs.
 */
package org.quademex.support.spring.remoting;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.SerializerFactory;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.quademex.core.util.CollectionUtils;
import org.quademex.core.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.RemoteLookupFailureException;
import org.springframework.remoting.support.RemoteAccessor;
import org.springframework.util.Assert;

public class MultipleHessianProxyFactoryBean extends RemoteAccessor implements FactoryBean, InitializingBean {

	private static final Logger log = LoggerFactory.getLogger(MultipleHessianProxyFactoryBean.class);

	/**
	 * The setters from setSerializerFactory onward act on whichever factory is held at that
	 * moment, so a later setProxyFactory replaces it and drops those settings.
	 */
	protected HessianProxyFactory proxyFactory = new HessianProxyFactory();

	private String[] serviceHosts = new String[0];

	private String serviceUrlFormat;

	private boolean enableContext = false;

	private Object serviceProxy;

	@Override
	public Object getObject() throws Exception {
		// Null until afterPropertiesSet has run initialize.
		return this.serviceProxy;
	}

	@Override
	public Class getObjectType() {
		return getServiceInterface();
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public void afterPropertiesSet() {
		initialize();
	}

	public void initialize() {
		Assert.notNull(getServiceInterface(), "'serviceInterface' is required");

		Map<String, Object> proxies = new LinkedHashMap<String, Object>();
		String[] urls = arrayServiceUrl();
		// A URL whose proxy cannot be created is logged and left out. If all fail, the map is
		// empty and every call on the service proxy throws IllegalStateException. Duplicate URLs
		// collapse into one map entry.
		for (String serviceUrl : urls) {
			try {
				Object hessianProxy = createHessianProxy(this.proxyFactory, serviceUrl);
				proxies.put(serviceUrl, hessianProxy);
			} catch (Exception ex) {
				log.error("create Hessian proxy failed", ex);
			}
		}

		log.info("Multiple Hessian Proxy: {}", StringUtils.toString(proxies));
		// 动态代理
		MultipleHessianInvocationProxy handler = new MultipleHessianInvocationProxy(proxies, enableContext);
		Class[] interfaces = new Class[] { getServiceInterface() };
		// The proxy class is defined with the context class loader of the thread running
		// initialization.
		this.serviceProxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), interfaces, handler);
	}

	protected Object createHessianProxy(HessianProxyFactory proxyFactory, String serviceUrl) throws MalformedURLException {
		try {
			// An invalid URL surfaces as RemoteLookupFailureException, which initialize catches
			// and logs like any other creation failure.
			return proxyFactory.create(getServiceInterface(), serviceUrl);
		} catch (MalformedURLException ex) {
			throw new RemoteLookupFailureException(new StringBuilder("Service URL [").append(serviceUrl).append("] is invalid").toString(), ex);
		}
	}

	protected String[] arrayServiceUrl() {
		// With no hosts, serviceUrlFormat is converted by StringUtils.toArray and each element is
		// used as a complete URL.
		if (CollectionUtils.isEmpty(serviceHosts)) {
			return StringUtils.toArray(serviceUrlFormat);
		}
		int count = serviceHosts.length;
		String[] array = new String[count];
		for (int i = 0; i < count; i++) {
			String host = serviceHosts[i];
			// Each host fills the format's placeholder: format "%s/svc" with hosts "h1" and "h2"
			// gives "h1/svc" and "h2/svc", in host order.
			String url = String.format(serviceUrlFormat, host);
			array[i] = url;
		}
		return array;
	}

	public void setEnableContext(boolean enableContext) {
		this.enableContext = enableContext;
	}

	public void setServiceUrlFormat(String serviceUrlFormat) {
		this.serviceUrlFormat = serviceUrlFormat;
	}

	public void setServiceHosts(String[] serviceHosts) {
		this.serviceHosts = serviceHosts;
	}

	public void setServiceHost(String serviceHosts) {
		// Replaces the whole host list with the elements StringUtils.toArray derives from the
		// single string.
		this.serviceHosts = StringUtils.toArray(serviceHosts);
	}

	public void setProxyFactory(HessianProxyFactory proxyFactory) {
		this.proxyFactory = (proxyFactory != null ? proxyFactory : new HessianProxyFactory());
	}

	public void setSerializerFactory(SerializerFactory serializerFactory) {
		this.proxyFactory.setSerializerFactory(serializerFactory);
	}

	public void setSendCollectionType(boolean sendCollectionType) {
		this.proxyFactory.getSerializerFactory().setSendCollectionType(sendCollectionType);
	}

	public void setOverloadEnabled(boolean overloadEnabled) {
		this.proxyFactory.setOverloadEnabled(overloadEnabled);
	}

	public void setUsername(String username) {
		this.proxyFactory.setUser(username);
	}

	public void setPassword(String password) {
		this.proxyFactory.setPassword(password);
	}

	public void setDebug(boolean debug) {
		this.proxyFactory.setDebug(debug);
	}

	public void setChunkedPost(boolean chunkedPost) {
		this.proxyFactory.setChunkedPost(chunkedPost);
	}

	public void setReadTimeout(long timeout) {
		this.proxyFactory.setReadTimeout(timeout);
	}

	public void setHessian2(boolean hessian2) {
		// Sets the request and reply protocols together; setHessian2Request and setHessian2Reply
		// set them one at a time.
		this.proxyFactory.setHessian2Request(hessian2);
		this.proxyFactory.setHessian2Reply(hessian2);
	}

	public void setHessian2Request(boolean hessian2) {
		this.proxyFactory.setHessian2Request(hessian2);
	}

	public void setHessian2Reply(boolean hessian2) {
		this.proxyFactory.setHessian2Reply(hessian2);
	}

}
