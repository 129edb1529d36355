/*
 * Checks Connection_Params_http against a loopback server. For each request the server records
 * three entries: method and URI, the X-Online-Host header, and the body. It replies with a
 * two-line UTF-8 body, or with 404 for paths ending in /missing. The tests cover GET parameter
 * encoding and the proxy branch, concurrent GETs, JSON POST and its stop flag, multipart upload
 * and clearing cookies.
 */
package com.easemob.easeui.max.tcpip;

import static cn.obvato.zhongyou.LocalServer.respond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.CookieManager;

import cn.obvato.zhongyou.LocalServer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 10 to 13, against a server on 127.0.0.1 that records what it was sent. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionParamsHttpTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> seen = new ArrayList<String>();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.start(exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			// Each request adds exactly three entries, so the first request's body is seen.get(2)
			// and the second's is seen.get(5).
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			seen.add(exchange.getRequestHeaders().getFirst("X-Online-Host"));
			seen.add(body.toString("UTF-8"));
			int code = exchange.getRequestURI().getPath().endsWith("/missing") ? 404 : 200;
			respond(exchange, code, "好的\nok".getBytes(StandardCharsets.UTF_8));
		});
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// The stop flag is reset here, so a false value left by one test does not carry into the
		// next.
		new Connection_Params_http().setThreadRunnable(true);
		server.stop(0);
	}

	private Map<String, String> params() {
		Map<String, String> param = new LinkedHashMap<String, String>();
		// A space, an ampersand and non-ASCII text show the encoding: the GET query must read
		// name=%E5%BC%A0%E4%B8%89+a%26b.
		param.put("name", "张三 a&b");
		param.put("id", "7");
		return param;
	}

	@Test
	public void getSendsEncodedParametersStraightOrThroughTheGateway() throws Exception {
		String url = LocalServer.url(server, "/api/user");
		Jresp resp = Connection_Params_http.get(app, "token", false, url, params());
		assertEquals(200, resp.code);
		assertEquals("好的\nok", resp.body);
		assertEquals("GET /api/user?name=%E5%BC%A0%E4%B8%89+a%26b&id=7", seen.get(0));

		// A 404 makes get return null instead of a Jresp.
		assertNull(Connection_Params_http.get(app, "token", false, LocalServer.url(server, "/missing"), params()));

		// a system proxy selects the gateway branch; the JVM sends it to this machine's server
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		seen.clear();
		// With a system proxy, the parameters are appended with & to an address that already holds
		// ?v=1, the request line carries the full address, and X-Online-Host holds host and port.
		resp = Connection_Params_http.get(app, "token", false, url + "?v=1", params());
		assertEquals(200, resp.code);
		assertTrue(seen.get(0), seen.get(0).startsWith("GET http://"));
		assertTrue(seen.get(0), seen.get(0).endsWith("/api/user?v=1&name=%E5%BC%A0%E4%B8%89+a%26b&id=7"));
		assertEquals("127.0.0.1:" + server.getAddress().getPort(), seen.get(1));
	}

	@Test
	public void concurrentGetsEachKeepTheirOwnConnection() throws Exception {
		final CountDownLatch arrived = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = LocalServer.start(exchange -> {
			arrived.countDown();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			respond(exchange, 200, "slow".getBytes(StandardCharsets.UTF_8));
		});
		final Jresp[] first = new Jresp[1];
		// The first GET is held on the slow server while a second GET completes; the first must
		// still receive its own body, so the two calls share no connection.
		Thread thread = new Thread(() -> first[0] = Connection_Params_http.get(app, "token", false,
				LocalServer.url(slow, "/slow"), params()));
		thread.start();
		try {
			arrived.await(10, TimeUnit.SECONDS);
			assertEquals(200, Connection_Params_http.get(app, "token", false, LocalServer.url(server, "/api/user"), params()).code);
			release.countDown();
			thread.join(10000);
			assertEquals("slow", first[0].body);
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void postParamSendsAJsonObjectAndStopsOnTheFlag() {
		String url = LocalServer.url(server, "/post");
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("a", "say \"hi\"\nnow");
		param.put("b", "1");
		Jresp resp = Connection_Params_http.postParam(app, "token", false, url, param, null, null);
		assertEquals(200, resp.code);
		// The body from postParam ends in a newline after its last line, while get returned the
		// same reply without one.
		assertEquals("好的\nok\n", resp.body);
		// Quotes and newlines in values are escaped as in JSON, and an empty map sends {}.
		assertEquals("{\"a\":\"say \\\"hi\\\"\\nnow\",\"b\":\"1\"}", seen.get(2));

		Connection_Params_http.postParam(app, "token", false, url, Collections.<String, String>emptyMap(), null, null);
		assertEquals("{}", seen.get(5));

		// Setting the flag to false through any instance makes postParam return an empty body.
		new Connection_Params_http().setThreadRunnable(false);
		assertEquals("", Connection_Params_http.postParam(app, "token", false, url, param, null, null).body);
	}

	@Test
	public void postImageOnlenSendsMultipartTextParts() throws Exception {
		Map<String, String> param = params();
		// A null value still produces a part named note.
		param.put("note", null);
		Jresp resp = Connection_Params_http.postImageOnlen(LocalServer.url(server, "/upload"), param, null, null, 0);
		assertEquals(200, resp.code);
		assertEquals("好的ok", resp.body);
		assertTrue(seen.get(0).startsWith("POST /upload"));
		assertTrue(seen.get(2), seen.get(2).contains("name=\"name\"") && seen.get(2).contains("张三 a&b"));
		assertTrue(seen.get(2).contains("name=\"id\""));
		assertTrue(seen.get(2).contains("name=\"note\""));

		resp = Connection_Params_http.postImageOnlen(LocalServer.url(server, "/missing"), params(), null, null, 0);
		// For a 404, postImageOnlen returns the code with an empty body; when the connection is
		// refused it returns null.
		assertEquals(404, resp.code);
		assertEquals("", resp.body);
		assertNull(Connection_Params_http.postImageOnlen(LocalServer.refusedUrl(), params(), null, null, 0));
	}

	@Test
	public void removeAllCookieLeavesNoCookie() {
		// removeAllCookie must clear a cookie set through CookieManager.
		CookieManager.getInstance().setCookie("http://127.0.0.1/", "sid=1");
		Connection_Params_http.removeAllCookie();
		assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
	}
}
