/*
 * Checks that FileLogger's static error and debug calls write error0.log and debug0.log under
 * logFileRoot. Also checks that pointing the log path inside a regular file does not make debug
 * throw.
 */
package com.melvilin.exchange.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLoggerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void errorAndDebugWriteTheirFilesUnderLogDir() throws Exception {
		// The logger is fetched by name so the test can later confirm FileLogger left no handler
		// attached to it.
		Logger debugLogger = Logger.getLogger("日志");
		FileLogger.error(new Exception("错误-" + System.nanoTime()));
		String marker = "调试-" + System.nanoTime();
		FileLogger.debug(marker, null);
		// A second call checks that repeated logging still leaves no handler behind.
		FileLogger.debug(marker, null);

		String error = new String(Files.readAllBytes(new File(FileLogger.logFileRoot, "error0.log").toPath()), "UTF-8");
		String debug = new String(Files.readAllBytes(new File(FileLogger.logFileRoot, "debug0.log").toPath()), "UTF-8");
		assertTrue(error.contains("错误-"));
		// The stack trace is written as well, and it names this test class.
		assertTrue(error.contains("FileLoggerTest"));
		assertTrue(debug.contains(marker));
		assertEquals("no handler is left on the logger", 0, debugLogger.getHandlers().length);
	}

	@Test
	public void aLogDirThatCannotBeOpenedDoesNotThrow() throws Exception {
		String previous = FileLogger.logFileRoot;
		try {
			// The trailing "/" turns an existing file into a directory that cannot be created, and
			// debug must still return normally.
			FileLogger.setLogPath(tmp.newFile().getPath() + "/");
			FileLogger.debug("调试", null);
		} finally {
			FileLogger.setLogPath(previous);
		}
	}
}
