/*
 * Runs the configured HTTP client bean against a local JDK HttpServer with two fixed text replies,
 * checking a single fetch and that an array of URLs returns the bodies in the order they were
 * asked for.
 */
package com.garvirel.commons.beans.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garvirel.commons.beans.Fixtures;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BHttpClientImplTest {

	private static void serve(HttpServer server, String path, String body) {
		// Each request to the path gets a 200 with the UTF-8 body and its exact byte length;
		// closing the stream ends the exchange.
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	@Test
	public void executeReturnsTheServedBodies() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		serve(server, "/a", "alpha");
		serve(server, "/b", "beta");
		server.start();
		try {
			IBHttpClient client = (IBHttpClient) Fixtures.factory().getBean("httpClient");
			String base = "http://localhost:" + server.getAddress().getPort();
			assertEquals("alpha", client.execute(base + "/a"));
			assertArrayEquals(new String[] { "beta", "alpha" }, client.execute(new String[] { base + "/b", base + "/a" }));
		} finally {
			// stop(0) runs in finally so the server is shut down even when an assertion fails.
			server.stop(0);
		}
	}
}
