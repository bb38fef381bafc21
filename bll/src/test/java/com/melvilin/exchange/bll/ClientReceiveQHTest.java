package com.melvilin.exchange.bll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.melvilin.exchange.bll.listener.DownLoadListener;
import com.melvilin.exchange.model.Accessory;
import com.melvilin.exchange.model.Document;
import com.melvilin.exchange.model.DocumentImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientReceiveQHTest {
	static final String QH = "5D3F1C2B8A9E4F7061B2C3D4E5F60718";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer stub;
	private ClientReceiveQH receiver;

	@Before
	public void start() throws Exception {
		stub = new StubServer();
		receiver = new ClientReceiveQH();
		stub.setUp(receiver, tmp.getRoot());
	}

	@After
	public void stop() {
		stub.stop();
	}

	private void download() {
		receiver.setUnids(new String[] {QH});
		receiver.setRawStrs(new String[] {"raw"});
		receiver.setSignedStrs(new String[] {"MEUCIQ+/ab=="});
		receiver.download();
	}

	private static byte[] sample(String name) throws Exception {
		return Files.readAllBytes(new File(StubServer.DATA, "qh/" + QH + "/" + name).toPath());
	}

	@Test
	public void downloadHandsDocumentAndAttachmentsToListener() throws Exception {
		final List got = new ArrayList();
		receiver.setDownLoadListener(new DownLoadListener() {
			public void afterDownload(Document document, ClientReceive r) {
				got.add(document);
			}
			public void commitFailed(String unid, Exception e, ClientReceive r) {
				fail("commit failed: " + e);
			}
			public void rollbackFailed(String unid, Exception e, ClientReceive r) {
				fail("rollback failed: " + e);
			}
		});
		download();

		assertEquals(1, got.size());
		DocumentImpl doc = (DocumentImpl) got.get(0);
		assertEquals(QH, doc.getUNID());
		assertEquals("关于印发年度工作要点的通知", doc.getItems().get("subject"));
		assertEquals(2, doc.getAccessories().size());
		Accessory body = (Accessory) doc.getAccessories().get(0);
		Accessory layout = (Accessory) doc.getAccessories().get(1);
		assertEquals("715BA40229E13D86B030209FB0A858BD", body.getAccessoryType().getUnid());
		assertEquals("52AA7D85CBD239FE9439132CF0EB8378", layout.getAccessoryType().getUnid());

		Map paths = receiver.getTempFilePaths();
		assertEquals(new File(tmp.getRoot(), body.getUNID() + ".doc").getPath(), paths.get(body.getUNID()));
		assertArrayEquals(sample("1.doc"), Files.readAllBytes(new File((String) paths.get(body.getUNID())).toPath()));
		assertArrayEquals(sample("2.pdf"), Files.readAllBytes(new File((String) paths.get(layout.getUNID())).toPath()));
		assertEquals("only the attachments stay", 2, tmp.getRoot().list().length);

		assertNull(receiver.getReceivingDocumentList());
	}

	@Test
	public void listsPendingDocuments() {
		List list = receiver.getReceivingDocumentList();
		assertEquals(1, list.size());
		Map item = (Map) list.get(0);
		assertEquals(QH, item.get("docUNID"));
		assertEquals("关于印发年度工作要点的通知", item.get("subject"));
		assertEquals("市政府办公室", item.get("sendDept"));
		assertEquals("W2026001", item.get("wrapperId"));
		JSONObject json = new JSONObject(receiver.getReceivingDocuments());
		assertEquals(1, json.getInt("count"));
		assertEquals(QH, json.getJSONArray("list").getJSONObject(0).getString("unid"));
	}

	@Test
	public void listSignReceivedNeedsUserAndListsDownloaded() {
		Map params = new HashMap();
		params.put("certid", "CERT1");
		ClientReceiveQH anonymous = new ClientReceiveQH();
		anonymous.setDTRootUrl(stub.rootUrl);
		JSONObject refused = new JSONObject(anonymous.listSignReceived(params));
		assertEquals(1, refused.getInt("code"));
		assertEquals("请设置用户！", refused.getString("message"));

		assertEquals(0, new JSONObject(receiver.listSignReceived(params)).getInt("count"));
		download();
		JSONObject signed = new JSONObject(receiver.listSignReceived(params));
		assertEquals(0, signed.getInt("code"));
		assertEquals(1, signed.getInt("count"));
		assertEquals(QH, signed.getJSONArray("list").getJSONObject(0).getString("unid"));
		params.put("certid", "OTHER");
		assertEquals(0, new JSONObject(receiver.listSignReceived(params)).getInt("count"));
	}

	@Test
	public void sendBackTakesDocumentOffTheList() {
		Map params = new HashMap();
		params.put("unid", QH);
		params.put("reason", "退回原因 & 说明");
		receiver.sendBack(params);
		assertNull(receiver.getReceivingDocumentList());
		try {
			receiver.sendBack(params);
			fail("sendBack of a document that is not pending");
		} catch (RuntimeException expected) {
			// the stub answers with a status that is not 0
		}
	}

	@Test(expected = RuntimeException.class)
	public void downloadWithoutUnidsThrows() {
		receiver.download();
	}
}
