package com.melvilin.exchange.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvilin.exchange.model.Document;
import com.melvilin.exchange.model.DocumentImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientReceiveNoticeTest {
	static final String N1 = "0A1B2C3D4E5F60718293A4B5C6D7E8F9";
	static final String N2 = "3D4E5F60718293A4B5C6D7E8F90A1B2C";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer stub;
	private final List downloaded = new ArrayList();
	private ClientReceiveNotice receiver;

	@Before
	public void start() throws Exception {
		stub = new StubServer();
		receiver = new ClientReceiveNotice() {
			protected void onDownloaded(Document document) {
				downloaded.add(document);
			}
		};
		stub.setUp(receiver, tmp.getRoot());
	}

	@After
	public void stop() {
		stub.stop();
	}

	private static List unids(List list) {
		List result = new ArrayList();
		for (int i = 0; list != null && i < list.size(); i++) {
			result.add(((Map) list.get(i)).get("docUNID"));
		}
		return result;
	}

	private static String tracedStatus(List tracing) {
		assertEquals(1, tracing.size());
		return (String) ((DocumentImpl) tracing.get(0)).getItems().get("status");
	}

	@Test
	public void downloadCommitsTheSignedOneAndLogsTheOther() {
		receiver.setUnids(new String[] {N1, N2});
		receiver.setRawStrs(new String[] {"raw1", "raw2"});
		receiver.setSignedStrs(new String[] {"MEUCIQ+/ab==", ""});
		receiver.download();

		assertEquals(1, downloaded.size());
		assertEquals(N1, ((DocumentImpl) downloaded.get(0)).getUNID());
		assertEquals(2, receiver.getTempFilePaths().size());
		assertEquals(1, receiver.getFailedLog().size());
		Map failed = (Map) receiver.getFailedLog().get(0);
		assertEquals(N2, failed.get("id"));
		assertTrue(String.valueOf(failed.get("msg")).contains(N2));

		assertEquals("[" + N2 + "]", unids(receiver.getReceivingDocumentList()).toString());
		assertEquals("已签收", tracedStatus(receiver.getDocumentTracing(N1)));
		assertEquals("接收失败", tracedStatus(receiver.getDocumentTracing(N2)));
		DocumentImpl record = (DocumentImpl) receiver.getDocumentTracing(N2).get(0);
		assertEquals(N2, record.getItems().get("docunid"));
		assertEquals("CERT1", record.getItems().get("unit"));
	}

	@Test
	public void receiveTypeNarrowsTheList() {
		assertEquals("[" + N1 + ", " + N2 + "]", unids(receiver.getReceivingDocumentList()).toString());
		receiver.setReceiveType("2");
		assertEquals("[" + N2 + "]", unids(receiver.getReceivingDocumentList()).toString());
		assertTrue(receiver.getReceivingDocuments().contains("\"count\":1"));
	}

	@Test
	public void tracingAndDownloadRejectBadInput() {
		try {
			receiver.getDocumentTracing("");
			fail("empty unid");
		} catch (RuntimeException expected) {
			// 参数不合法
		}
		try {
			receiver.getDocumentTracing("NOSUCHUNID");
			fail("unknown unid");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("错误消息"));
		}
		try {
			receiver.download();
			fail("no unids");
		} catch (RuntimeException expected) {
			// 公文unid为空
		}
	}

	@Test
	public void exampleMainPrintsReceivedAndAttachmentPaths() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			ClientReceiveNotice.main(new String[] {stub.rootUrl, tmp.getRoot().getPath() + File.separator, "CERT1",
					N1, "raw", "signed"});
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString("UTF-8");
		assertTrue(printed, printed.contains("接收成功"));
		assertTrue(printed, printed.contains(new File(tmp.getRoot(), "1B2C3D4E5F60718293A4B5C6D7E8F90A.doc").getPath()));
		assertTrue(printed, printed.contains("失败记录: []"));
	}
}
