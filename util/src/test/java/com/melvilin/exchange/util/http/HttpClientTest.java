/*
 * Runs HttpClient and its session cache against a JDK HttpServer on a free loopback port, started
 * before and stopped after each test. A single handler stores each request's body and Cookie
 * header in volatile fields. It sets a session cookie on /login and /verify. It replies with a GBK
 * status document for /verify, echoes the request body for /echo, and sends fixed GBK text
 * otherwise. Tests read those fields to check what the client really sent: form bytes, cookies
 * reused per user id, and RC4-encrypted uploads.
 */
package com.melvilin.exchange.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilin.exchange.util.Crypt;
import com.melvilin.exchange.util.RC4;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * The server's handler thread writes these and the test thread reads them, so they are
	 * volatile.
	 */
	private volatile byte[] lastBody;
	private volatile String lastCookie;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			lastBody = readAll(ex.getRequestBody());
			List cookies = ex.getRequestHeaders().get("Cookie");
			lastCookie = cookies == null ? null : cookies.toString();
			String path = ex.getRequestURI().getPath();
			if (path.equals("/login") || path.equals("/verify")) {
				// The cookie value depends on the path length: "/login" gives S6 and "/verify"
				// gives S7.
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=S" + path.length() + "; Path=/");
			}
			ex.getResponseHeaders().add("X-Reply", "yes");
			byte[] reply = path.equals("/verify") ? "<response><status>0</status></response>".getBytes("GBK")
					: path.equals("/echo") ? lastBody : "公文交换".getBytes("GBK");
			send(ex, reply);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Clearing the singleton session cache stops cookies from one test reaching the next.
		server.stop(0);
		HttpClientSessionCache.getInstance().clear();
	}

	private static void send(HttpExchange ex, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns 0 or -1, the end of the request body.
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void getReadsGbkTextAndHeaders() throws Exception {
		HttpClient client = new HttpClient(new URL(base + "/text"));
		client.send();
		assertEquals(200, client.getStatusCode());
		assertEquals("yes", client.getHeader("X-Reply"));
		// The client decodes the reply as GBK.
		assertEquals("公文交换", client.getResponseText());
	}

	@Test
	public void postSendsGbkForm() throws Exception {
		HttpClient client = new HttpClient(new URL(base + "/echo"));
		client.send("post", "a=1&b=中文");
		// The form must reach the server as GBK bytes. /echo returns them, so the client must
		// decode the same text.
		assertEquals("a=1&b=中文", new String(lastBody, "GBK"));
		assertEquals("a=1&b=中文", client.getResponseText());
	}

	@Test
	public void sessionCookieIsKeptForTheUserAndSentAgain() throws Exception {
		HttpClient first = new HttpClient(new URL(base + "/login"));
		first.setUserID("U1");
		// The session cookie set by /login is stored under user U1. The next U1 request sends it
		// back, while U2 sends no Cookie header at all.
		first.send();
		first.close();
		HttpClient second = new HttpClient(new URL(base + "/text"));
		second.setUserID("U1");
		second.send();
		assertTrue(lastCookie, lastCookie.contains("JSESSIONID=S6"));
		HttpClient other = new HttpClient(new URL(base + "/text"));
		other.setUserID("U2");
		other.send();
		assertEquals(null, lastCookie);
	}

	@Test
	public void streamWithKeyArrivesRc4Encrypted() throws Exception {
		byte[] clear = "附件二进制内容0123456789".getBytes("GBK");
		HttpClient client = new HttpClient(new URL(base + "/bin"));
		client.setEncriptKey("8bytekey".getBytes("GBK"));
		// With a key set, the streamed body goes over the wire RC4-encrypted. A fresh RC4 with the
		// same key restores the clear bytes.
		client.send("post", new ByteArrayInputStream(clear));
		byte[] back = new byte[lastBody.length];
		new RC4("8bytekey".getBytes("GBK")).decrypt(lastBody, 0, back, 0, lastBody.length);
		assertArrayEquals(clear, back);
	}

	@Test
	public void verifySSOUserFromDomino() throws Exception {
		try {
			// /verify replies with status 0, which the call accepts. After that, an ssotoken
			// cookie rides along on ordinary requests to the same host.
			assertTrue(HttpClient.verifySSOUserFromDomino(base + "/verify", "U9", Crypt.encrypt4Domino("8888")));
			HttpClient client = new HttpClient(new URL(base + "/text"));
			client.send();
			assertTrue(lastCookie, lastCookie.contains("ssotoken="));
			// another host does not get the token
			HttpClient elsewhere = new HttpClient(new URL(base.replace("127.0.0.1", "localhost") + "/text"));
			elsewhere.send();
			assertEquals(200, elsewhere.getStatusCode());
			assertEquals(null, lastCookie);
			client.clearSession();
		} finally {
			// Runs even when an assertion fails, so the token cannot leak into other tests.
			new HttpClient(new URL(base)).clearSession();
		}
	}

	@Test
	public void downloadToFile() throws Exception {
		File target = new File(tmp.getRoot(), "down.bin");
		// The response body is written to the given file path.
		HttpClient.Download(base + "/file", target.getPath());
		assertEquals("公文交换", new String(Files.readAllBytes(target.toPath()), "GBK"));
	}
}
