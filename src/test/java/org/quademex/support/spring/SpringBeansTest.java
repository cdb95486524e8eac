/*
 * Tests for Spring support beans, each built in a small XML context from an inline string or
 * called directly. They cover properties decrypted by the encryptable placeholder configurer,
 * log4j files reloaded when they change on disk, a console context that stops a server through an
 * MBean when destroyed, and a Hessian proxy that calls every configured host. Files go into a
 * temporary folder for each test. Results are checked through LogCapture, a captured System.out
 * and static holders, most of which are restored in finally blocks.
 */
package org.quademex.support.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quademex.support.LogCapture;
import org.quademex.support.spring.console.SpringApplicationContext;
import org.quademex.support.spring.remoting.MultipleHessianInvocationProxy;
import org.quademex.support.spring.remoting.MultipleHessianProxyFactoryBean;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.remoting.caucho.SimpleHessianServiceExporter;

public class SpringBeansTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Wraps bean definitions in a beans root that declares the schema, so callers pass bare
	 * fragments.
	 */
	private static GenericXmlApplicationContext context(String beans) {
		return new GenericXmlApplicationContext(new ByteArrayResource(("<beans xmlns='http://www.springframework.org/schema/beans'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation='http://www.springframework.org/schema/beans"
				+ " http://www.springframework.org/schema/beans/spring-beans.xsd'>" + beans + "</beans>").getBytes(StandardCharsets.UTF_8)));
	}

	private File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	/**
	 * Writes one ENC(...) value and one plain value that only begins with ENC. Builds an encryptor
	 * of the named kind whose key and iv properties get the variable names passed in, and returns
	 * both resolved values in order.
	 */
	private List<?> settings(String encryptor, String keyVariable, String ivVariable, String secret) throws Exception {
		File properties = write("app.properties", "secret=ENC(" + secret + ")\nplain=ENC-free value\n");
		GenericXmlApplicationContext context = context("<bean id='encryptor' class='org.quademex.support.spring.conf.Environment"
				+ encryptor + "EncryptorConfig'><property name='key' value='" + keyVariable + "'/><property name='iv' value='"
				+ ivVariable + "'/></bean><bean class='org.quademex.support.spring.conf.EncryptablePropertyPlaceholderConfigurer'>"
				+ "<constructor-arg ref='encryptor'/><property name='location' value='" + properties.toURI() + "'/></bean>"
				+ "<bean id='values' class='java.util.ArrayList'><constructor-arg><list><value>${secret}</value>"
				+ "<value>${plain}</value></list></constructor-arg></bean>");
		try {
			// The list is read before the context closes; finally closes it whether or not the
			// read worked.
			return context.getBean("values", List.class);
		} finally {
			context.close();
		}
	}

	/**
	 * Key and IV are taken as UTF-8 bytes. The key algorithm is the part of the transformation
	 * before the first slash, for example DESede.
	 */
	private static String encrypt(String transformation, String key, String iv, String text) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), transformation.split("/")[0]),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void encryptedSettingsArriveDecrypted() throws Exception {
		// made by the README's openssl command with the key and IV set for the tests in the pom
		assertEquals(Arrays.asList("secret", "ENC-free value"),
				settings("AES", "app_password_key", "app_password_iv", "YQq+JzuOEh+LCt59EnzCsg=="));
		// TripleDES with a 24-byte key and an 8-byte IV. Ciphertext made here must decrypt with
		// the key and IV the named variables supply.
		assertEquals("pass", settings("TripleDES", "des_password_key", "des_password_iv",
				encrypt("DESede/CBC/PKCS5Padding", "abcdefghijklmnopqrstuvwx", "12345678", "pass")).get(0));
		// When the named variables are unset, the encryptor is expected to use its built-in key
		// and IV, which this ciphertext is made with.
		assertEquals("pass", settings("AES", "unset_key", "unset_iv",
				encrypt("AES/CBC/PKCS5Padding", "QuademexSupport!", "0102030405060708", "pass")).get(0));
	}

	/**
	 * The file sets only the reload.test logger's level.
	 */
	private static String log4j(String level) {
		return "<!DOCTYPE log4j:configuration SYSTEM 'log4j.dtd'><log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
				+ "<logger name='reload.test'><level value='" + level + "'/></logger></log4j:configuration>";
	}

	/**
	 * Polls up to 50 times, 100 ms apart (about five seconds), then returns whatever level is set,
	 * so a reload that never happens shows up as the old level.
	 */
	private static Level waitForLevel(Logger logger, Level expected) throws InterruptedException {
		for (int i = 0; i < 50 && logger.getLevel() != expected; i++) {
			Thread.sleep(100);
		}
		return logger.getLevel();
	}

	@Test
	public void log4jSettingsReloadWhenTheFileChanges() throws Exception {
		Logger logger = Logger.getLogger("reload.test");
		File file = write("log4j.xml", log4j("WARN"));
		Log4jConfigurationReloadBean bean = new Log4jConfigurationReloadBean();
		bean.setLog4jFilePath(file.getAbsolutePath());
		// afterPropertiesSet starts watching the file. Rewriting it with DEBUG must change the
		// live logger.
		bean.afterPropertiesSet();
		write("log4j.xml", log4j("DEBUG"));
		assertEquals(Level.DEBUG, waitForLevel(logger, Level.DEBUG));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped because the missing-file notice is printed to it, not logged.
		System.setOut(new PrintStream(printed));
		try {
			bean = new Log4jConfigurationReloadBean();
			bean.setLog4jFilePath(new File(folder.getRoot(), "missing.xml").getAbsolutePath());
			bean.afterPropertiesSet();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("not found"));
		write("missing.xml", log4j("ERROR"));
		// The file created afterwards is not loaded: after the wait for ERROR runs out, the level
		// is still DEBUG.
		assertEquals(Level.DEBUG, waitForLevel(logger, Level.ERROR));
	}

	@Test
	public void classPathLog4jXmlInAFolderWithASpaceIsWatched() throws Exception {
		new File(folder.getRoot(), "with space").mkdir();
		File file = write("with space/log4j.xml", log4j("WARN"));
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// With a null parent, this loader sees only that one folder.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { file.getParentFile().toURI().toURL() }, null));
		try {
			new Log4jConfigurationReloadBean().afterPropertiesSet();
		} finally {
			// Restored before the rewrite below, because the watching has already started.
			thread.setContextClassLoader(loader);
		}
		write("with space/log4j.xml", log4j("TRACE"));
		assertEquals(Level.TRACE, waitForLevel(Logger.getLogger("reload.test"), Level.TRACE));
	}

	/**
	 * Management interface with one operation, which StopServerBean is told to call by the name
	 * stop.
	 */
	public interface ServerMBean {
		void stop();
	}

	@Test
	public void closingTheContextStopsTheServer() throws Exception {
		final List<String> calls = new ArrayList<String>();
		ObjectName name = new ObjectName("test.support:type=Server");
		// Registers an implementation that records each call, so the test can check that stop was
		// invoked exactly once.
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(new ServerMBean() {
			public void stop() {
				calls.add("stop");
			}
		}, ServerMBean.class), name);
		try {
			GenericXmlApplicationContext context = context("<bean id='mbeanServer' class='java.lang.management.ManagementFactory'"
					+ " factory-method='getPlatformMBeanServer'/><bean class='org.quademex.support.spring.console.StopServerBean'>"
					+ "<property name='connection' ref='mbeanServer'/><property name='objectName' value='" + name + "'/>"
					+ "<property name='stopMethod' value='stop'/></bean>");
			// SpringApplicationContext acts on the context held by the static factory, so this
			// context is installed first.
			SpringObjectFactory.setAppContext(context);
			new SpringApplicationContext().destroy();
			assertFalse(context.isActive());
			assertEquals(Arrays.asList("stop"), calls);
		} finally {
			// Clears the static context and unregisters the MBean even when an assertion fails, so
			// later tests see neither.
			SpringObjectFactory.setAppContext(null);
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
		}
	}

	public interface Greeter {
		String greet(String name);
	}

	/**
	 * Serves a Greeter over Hessian at /greeter on a free loopback port. Each answer is the prefix
	 * followed by the name.
	 */
	private static HttpServer serve(final String prefix) throws Exception {
		SimpleHessianServiceExporter exporter = new SimpleHessianServiceExporter();
		exporter.setServiceInterface(Greeter.class);
		exporter.setService(new Greeter() {
			public String greet(String name) {
				return prefix + name;
			}
		});
		// The exporter has to be initialised before it can handle a request.
		exporter.afterPropertiesSet();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/greeter", exporter);
		server.start();
		return server;
	}

	@Test
	public void eachCallReachesEveryService() throws Exception {
		HttpServer first = serve("a:");
		HttpServer second = serve("b:");
		// Binding and then closing a socket gives a port with no listener just afterwards, so the
		// third host's call fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		LogCapture log = LogCapture.of(MultipleHessianInvocationProxy.class);
		try {
			MultipleHessianProxyFactoryBean factory = new MultipleHessianProxyFactoryBean();
			factory.setServiceInterface(Greeter.class);
			factory.setServiceUrlFormat("http://127.0.0.1:%s/greeter");
			// Each host is a port that fills the %s of the URL format.
			String[] ports = { "" + first.getAddress().getPort(), "" + second.getAddress().getPort(), "" + closed.getLocalPort() };
			factory.setServiceHosts(ports);
			factory.setEnableContext(true);
			factory.afterPropertiesSet();
			Greeter greeter = (Greeter) factory.getObject();

			// A single value comes back; with the first two hosts answering, it is the second
			// host's b:x.
			assertEquals("b:x", greeter.greet("x"));
			// With the context enabled, results are kept by URL. The failed host has no entry,
			// which leaves 2.
			Map<String, Object> results = MultipleHessianInvocationProxy.getContext();
			assertEquals(2, results.size());
			assertEquals("a:x", results.get("http://127.0.0.1:" + ports[0] + "/greeter"));
			assertEquals("b:x", results.get("http://127.0.0.1:" + ports[1] + "/greeter"));
			assertTrue(log.contains("invoke Hessian proxy failed"));
			// Clears the stored results so they do not reach later tests.
			MultipleHessianInvocationProxy.cleanContext();
		} finally {
			first.stop(0);
			second.stop(0);
		}
	}
}
