/*
 * When Spring destroys this bean, invokes a named operation on a JMX MBean through the configured
 * MBeanServerConnection, so shutting down this context can stop a server reached over JMX.
 */
package org.quademex.support.spring.console;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/**
 * Spring 上下文应用关闭事件监听
 */
public class StopServerBean implements DisposableBean {

	private static final Logger log = LoggerFactory.getLogger(StopServerBean.class);

	// 不同JVM下，使用jmx方式
	private MBeanServerConnection connection;

	// 对象名称
	private String objectName;

	// 需要调用的方法
	private String stopMethod;

	@Override
	public void destroy() throws Exception {
		// 不同JVM下，使用jmx方式
		log.info("invoke {}.{}", objectName, stopMethod);
		// The null parameter and signature arrays call the operation with no arguments; an invalid
		// objectName or a failed invocation throws out of destroy.
		connection.invoke(new ObjectName(objectName), stopMethod, null, null);
	}

	public void setConnection(MBeanServerConnection connection) {
		this.connection = connection;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setStopMethod(String stopMethod) {
		this.stopMethod = stopMethod;
	}
}
