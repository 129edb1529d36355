/*
 * Helpers for the tests. start runs an HTTP server on a free loopback port that sends every path
 * to one handler, url builds addresses on that server, and respond writes a full reply and closes
 * the exchange. refusedUrl gives a port with no listener, for connection-failure cases. idleUntil
 * pumps the main looper so that handlers posted by background work can run.
 */
package cn.obvato.zhongyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** An HTTP server on 127.0.0.1 for the tests, and a wait on the main looper. */
public final class LocalServer {

	public static HttpServer start(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** An address on this machine where nothing listens. */
	public static String refusedUrl() throws IOException {
		// The socket takes a free port and is closed before the method returns, so nothing is
		// listening on the returned port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/x";
		}
	}

	public static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
		// A length of -1 tells the server there is no body; passing 0 would instead mean a chunked
		// body of unknown length.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Runs the main looper until done holds, for up to ten seconds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms make up the ten-second limit; if done never holds, the final assert
		// fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
