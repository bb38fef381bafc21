package com.melvilin.exchange.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpsClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getOverTlsWithJksKeystore() throws Exception {
		File jks = new File(tmp.getRoot(), "test.jks");
		// The certificate's subject and SAN name only the loopback IP, and keytool's -validity of
		// 2 is counted in days.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "test", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1", "-storetype", "JKS", "-keystore", jks.getPath(),
				"-storepass", "secret1", "-keypass", "secret1").inheritIO().start();
		// A nonzero exit means no keystore was written, so the test stops here.
		assertEquals(0, keytool.waitFor());

		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(jks);
		ks.load(in, "secret1".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "secret1".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Only key managers are set, because the server just presents the generated certificate.
		ctx.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/", ex -> {
			byte[] body = "安全连接".getBytes("GBK");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// keyFactoryName is a static shared by every HttpsClient. It is restored in finally so
		// that other tests keep their setting.
		String previous = HttpsClient.keyFactoryName;
		try {
			// Uses the same factory algorithm as the server's KeyManagerFactory above.
			HttpsClient.keyFactoryName = "SunX509";
			HttpsClient client = new HttpsClient(new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/"),
					"secret1", jks.getPath());
			// The cast selects the send overload that takes a String.
			client.send("GET", (String) null);
			assertEquals(200, client.getStatusCode());
			assertEquals("安全连接", client.getResponseText());
			// the certificate names 127.0.0.1 only, so localhost is refused
			HttpsClient other = new HttpsClient(new URL("https://localhost:" + server.getAddress().getPort() + "/"),
					"secret1", jks.getPath());
			other.send("GET", (String) null);
			// A failed handshake does not throw out of send; it only leaves the status at 0.
			assertEquals(0, other.getStatusCode());
			assertNull(other.getResponseStream());
		} finally {
			HttpsClient.keyFactoryName = previous;
			server.stop(0);
		}
	}
}
