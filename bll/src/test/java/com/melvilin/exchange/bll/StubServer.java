package com.melvilin.exchange.bll;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts stubs/ExchangeServer.java on a free port as a process, with the sample data of stubs/data.
 */
class StubServer {
	static final File STUBS = new File(System.getProperty("basedir", "."), "../stubs");
	static final File DATA = new File(STUBS, "data");

	final Process process;
	final String rootUrl;

	StubServer() throws IOException {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				new File(STUBS, "ExchangeServer.java").getPath(), "0", DATA.getPath()).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.startsWith("ExchangeServer listening on ")) {
			process.destroy();
			throw new IOException("stub did not start: " + line);
		}
		rootUrl = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/exchange/";
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) { }
			} catch (IOException e) {
				// the stub has stopped
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	/**
	 * Points the receiver at this stub, with its temp folder, cert CERT1 and user U1.
	 */
	void setUp(ClientReceive receiver, File tempDir) {
		receiver.setDTRootUrl(rootUrl);
		receiver.setLocalTempDir(tempDir.getPath() + File.separator);
		receiver.setCertId("CERT1");
		receiver.setUserUNID("U1");
	}

	void stop() {
		process.destroy();
	}
}
