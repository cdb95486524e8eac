/*
 * Integration tests that start the example web application in Jetty on a free loopback port and
 * drive it with HttpURLConnection. The session lives in the default CookieManager, which is
 * replaced before each test so a login never carries over. login fetches the login page, encrypts
 * the password with the RSA modulus and exponent published there, and posts the form. The helpers
 * open connections with an optional Accept-Language header and a URL-encoded form body, read whole
 * bodies in a chosen charset, and extract the first regex group from a page. Some tests call
 * helper classes directly or check log output through LogCapture.
 */
package org.quademex.support.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quademex.command.Response;
import org.quademex.support.LogCapture;
import org.quademex.support.spring.SpringObjectFactory;
import org.quademex.support.spring.web.SecurityHelper;
import org.quademex.support.spring.web.listenser.InitializationListener;
import org.quademex.support.struts.converter.DateConverter;
import org.quademex.support.struts.interceptor.ParametersLoggingInterceptor;
import org.quademex.support.struts.util.ResponseHelper;
import org.springframework.web.context.WebApplicationContext;

/**
 * Runs the example web application in Jetty and drives it over HTTP.
 */
public class WebExampleTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which start reads back into base once the
		// server is running.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// The example webapp directory is served at the root context, so test paths are relative
		// to base.
		WebAppContext webapp = new WebAppContext("src/example/webapp", "/");
		// Sets the export's content type first, with the charset the request names.
		webapp.addFilter(new FilterHolder(new Filter() {
			public void init(FilterConfig config) {
			}
			public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
				// Only requests that carry a charset parameter get the header set; all other
				// requests pass through untouched.
				if (request.getParameter("charset") != null) {
					response.setContentType("text/csv;charset=" + request.getParameter("charset"));
				}
				chain.doFilter(request, response);
			}
			public void destroy() {
			}
		}), "/item-export.action", EnumSet.of(DispatcherType.REQUEST));
		server.setHandler(webapp);
		server.start();
		// The single connector comes from the InetSocketAddress, and its real port is known only
		// after start.
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Before
	public void newSession() {
		// A fresh cookie store drops the session cookie, so each test begins logged out.
		CookieHandler.setDefault(new CookieManager());
	}

	/**
	 * form holds name and value pairs in turn. An odd count throws ArrayIndexOutOfBoundsException
	 * at form[i + 1].
	 */
	private static HttpURLConnection open(String path, String language, String... form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (language != null) {
			connection.setRequestProperty("Accept-Language", language);
		}
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				// Names are written as given and only values are URL-encoded. For example, q with
				// a b becomes q=a+b.
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			// setDoOutput lets the body be sent, which makes the request a POST. Without a form
			// the request stays a GET.
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		return connection;
	}

	private static String read(InputStream in) throws Exception {
		return read(in, "UTF-8");
	}

	private static String read(InputStream in, String charset) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The whole body is decoded at once, so a multi-byte character split across two buffer
		// reads still decodes correctly.
		return out.toString(charset);
	}

	private static String page(String path, String... form) throws Exception {
		return read(open(path, null, form).getInputStream());
	}

	/**
	 * When nothing matches, the test fails with the regex as its message. Otherwise the method
	 * returns the first capture group of the first match.
	 */
	private static String find(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		assertTrue(regex, matcher.find());
		return matcher.group(1);
	}

	/** Raw RSA over the reversed text with the key the page publishes, as the login page's script does it. */
	private static String encrypt(String loginPage, String text) {
		// The page's modulus and exponent fields hold hex digits, which are parsed in base 16.
		BigInteger modulus = new BigInteger(find("id=\"modulus\" value=\"(\\w+)\"", loginPage), 16);
		BigInteger exponent = new BigInteger(find("id=\"exponent\" value=\"(\\w+)\"", loginPage), 16);
		// The text is reversed first. Its UTF-8 bytes are read as a positive big-endian number m,
		// and the result is m^e mod n.
		byte[] reversed = new StringBuilder(text).reverse().toString().getBytes(StandardCharsets.UTF_8);
		String hex = new BigInteger(1, reversed).modPow(exponent, modulus).toString(16);
		// Odd-length hex gets one leading zero so it spells whole bytes. For example, abc becomes
		// 0abc.
		return hex.length() % 2 == 0 ? hex : '0' + hex;
	}

	/**
	 * Both requests share one cookie session, so the POST reaches the same session whose login
	 * page supplied the key. The method returns the page shown after the post.
	 */
	private static String login(String password) throws Exception {
		String form = page("login.action");
		return page("login.action", "username", "demo", "password", encrypt(form, password));
	}

	@Test
	public void requestsWithoutLoginGetTheLoginPageAndTheActionDoesNotRun() throws Exception {
		// The delete of item 1 never runs here, which is why First item still appears after the
		// successful login below.
		assertTrue(page("item-delete.action?id=1").contains("id=\"login\""));
		assertTrue(login("wrong").contains("Wrong user name or password"));
		assertTrue(login("demo123").contains("First item"));

		// The test runs in the same JVM as the webapp, so the Spring context the webapp started is
		// reachable through SpringObjectFactory.
		WebApplicationContext context = (WebApplicationContext) SpringObjectFactory.getAppContext();
		// Input that is not hex is expected back unchanged rather than as an exception.
		assertEquals("not hex", context.getBean(SecurityHelper.class).decryptFromJs("not hex"));
	}

	@Test
	public void listPagesItemsInTheRequestLocale() throws Exception {
		LogCapture log = LogCapture.of(ParametersLoggingInterceptor.class);
		// Takes the text in the element with class key from the page shown after login; the list
		// page must show the same text.
		String key = find("class=\"key\">(\\w+)<", login("demo123"));
		// pageSize 2 and pageNo 2 select the second pair of rows (Third item is shown and First
		// item is not). The fr header switches the messages to French.
		HttpURLConnection connection = open("item-list.action?q=a%20b&page.pageSize=2&page.pageNo=2", "fr");
		String list = read(connection.getInputStream());
		assertTrue(list.contains("<h1>Articles</h1>"));
		assertTrue(list.contains("Third item"));
		assertFalse(list.contains("First item"));
		assertTrue(list.contains("Oui Non"));
		assertTrue(list.contains(key));
		// The paging links keep the query, re-encoded with + for the space and with & escaped as
		// &amp;, and point to pages 1 and 3.
		assertTrue(list.contains("<a href=\"/item-list.action?q=a+b&amp;page.pageSize=2&amp;page.pageNo=1\">Précédente</a>"));
		assertTrue(list.contains("<a href=\"/item-list.action?q=a+b&amp;page.pageSize=2&amp;page.pageNo=3\">Suivante</a>"));
		// The interceptor is expected to log q decoded, with its value in brackets.
		assertTrue(log.contains("q=[a b]"));
	}

	@Test
	public void addAndEditShowTheFormUntilFinished() throws Exception {
		LogCapture log = LogCapture.of(DateConverter.class);
		login("demo123");
		// finished=false shows the add form again instead of saving.
		assertTrue(page("item-add.action?finished=false").contains("action=\"item-add.action\""));
		// A date with no time converts to midnight and is shown as 2026-03-01 00:00:00.
		String view = page("item-add.action", "finished", "true", "item.name", "Fourth", "item.created", "2026-03-01");
		assertEquals("2026-03-01 00:00:00", find("class=\"created\">([^<]*)<", view));
		view = page("item-add.action", "finished", "true", "item.name", "Fifth", "item.created", "2026-03-01 10:20:30");
		assertEquals("2026-03-01 10:20:30", find("class=\"created\">([^<]*)<", view));
		// Text that cannot be parsed leaves created empty, and DateConverter logs the rejected
		// value in brackets.
		view = page("item-add.action", "finished", "true", "item.name", "Sixth", "item.created", "soon");
		assertEquals("", find("class=\"created\">([^<]*)<", view));
		assertTrue(log.contains("[soon]"));

		assertTrue(page("item-edit.action?id=2").contains("value=\"Second item\""));
		// Editing item 2 with finished=true saves it and shows the new date at midnight.
		view = page("item-edit.action", "finished", "true", "id", "2", "item.name", "Second item", "item.created", "2026-04-01");
		assertEquals("2026-04-01 00:00:00", find("class=\"created\">([^<]*)<", view));
	}

	@Test
	public void anEmptyNameGivesTheErrorPageWithItsMessage() throws Exception {
		login("demo123");
		// No date is sent, so only the empty name can cause the failure. The message is read from
		// the element with class error.
		String error = page("item-add.action", "finished", "true", "item.name", "");
		assertEquals("Name is required", find("class=\"error\">([^<]*)<", error));
	}

	@Test
	public void exportIsAGzippedAttachment() throws Exception {
		login("demo123");
		HttpURLConnection connection = open("item-export.action", null);
		assertEquals("gzip", connection.getHeaderField("Content-Encoding"));
		assertTrue(connection.getHeaderField("Content-Type").startsWith("text/csv"));
		assertEquals("no-cache", connection.getHeaderField("Cache-Control"));
		// The name must be item-export_ followed by exactly 17 digits and .csv.
		assertTrue(connection.getHeaderField("Content-Disposition").matches("attachment;filename=item-export_\\d{17}\\.csv"));
		// The body is unzipped here because HttpURLConnection does not decode gzip by itself.
		String csv = read(new GZIPInputStream(connection.getInputStream()));
		assertTrue(csv.startsWith("id,name,created\n1,First item,"));

		// Adds a name with accented and Chinese characters, so the GBK export can show that the
		// charset chosen in the filter is used to encode rows.
		page("item-add.action", "finished", "true", "item.name", "Café 世界");
		connection = open("item-export.action?charset=GBK", null);
		// The content type the filter set before the action is expected back unchanged.
		assertEquals("text/csv;charset=GBK", connection.getHeaderField("Content-Type"));
		assertTrue(read(new GZIPInputStream(connection.getInputStream()), "GBK").contains(",Café 世界,"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		login("demo123");
		assertTrue(page("logout.action").contains("You have logged out"));
		assertTrue(page("item-list.action").contains("id=\"login\""));
	}

	@Test
	public void responseCodePicksTheResult() {
		// Pairs by position: code 0 gives the result passed in, 1 and 3 give error, 5 gives login.
		// With the json flag every code gives json.
		String[] expected = { "list", "error", "error", "login" };
		int[] codes = { 0, 1, 3, 5 };
		for (int i = 0; i < codes.length; i++) {
			Response response = new Response();
			response.setCode(codes[i]);
			assertEquals(expected[i], ResponseHelper.transform(response, "list"));
			assertEquals("json", ResponseHelper.transform(response, "list", true));
		}
		Response response = new Response();
		response.setCode(1);
		response.setMsg("kept");
		// The one-argument transform must leave a message that is already set as it is.
		ResponseHelper.transform(response);
		assertEquals("kept", response.getMsg());
		// A null response is treated as an error.
		assertEquals("error", ResponseHelper.transform(null, "list"));
	}

	@Test
	public void listenerWithoutASpringContextOnlyLogs() {
		LogCapture log = LogCapture.of(InitializationListener.class);
		Object before = SpringObjectFactory.getAppContext();
		// A bare Jetty ServletContext has no Spring context. The listener should log FATAL ERROR
		// and leave the factory's context as it was.
		new InitializationListener().contextInitialized(new ServletContextEvent(new ContextHandler().getServletContext()));
		assertSame(before, SpringObjectFactory.getAppContext());
		assertTrue(log.contains("FATAL ERROR"));
	}
}
