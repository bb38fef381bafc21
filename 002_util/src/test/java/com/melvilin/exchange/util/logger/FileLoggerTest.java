package com.melvilin.exchange.util.logger;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileLoggerTest {
	@Test
	public void errorAndDebugWriteTheirFilesUnderLogDir() throws Exception {
		FileLogger.error(new Exception("错误-" + System.nanoTime()));
		String marker = "调试-" + System.nanoTime();
		FileLogger.debug(marker, null);

		String error = new String(Files.readAllBytes(new File(FileLogger.logFileRoot, "error0.log").toPath()), "UTF-8");
		String debug = new String(Files.readAllBytes(new File(FileLogger.logFileRoot, "debug0.log").toPath()), "UTF-8");
		assertTrue(error.contains("错误-"));
		assertTrue(error.contains("FileLoggerTest"));
		assertTrue(debug.contains(marker));
	}
}
