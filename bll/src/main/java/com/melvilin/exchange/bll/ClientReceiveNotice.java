/*
 * Downloads notices from the exchange server over HTTP, and also lists pending notices, queries
 * sign-receipt records and fetches tracing tables. For each unid, download posts a fetch request
 * and saves the whole response to a temp file. It splits that file by the byte sizes in the
 * multi-size header into a document XML part and accessory parts, deserializes the document and
 * renames each accessory to its unid plus extension. It then hands the document to the listener or
 * onDownloaded and posts a commit; on failure it records an id/msg map in failedLog and posts an
 * err notice. Inherited settings such as unids, localTempDir, DTRootUrl and certId must be set
 * before download, which rebuilds documentLst, tempFilePaths and failedLog on each call.
 */
package com.melvilin.exchange.bll;

import com.melvilin.exchange.bll.listener.DownLoadListener;
import com.melvilin.exchange.model.Accessory;
import com.melvilin.exchange.model.Document;
import com.melvilin.exchange.model.DocumentImpl;
import com.melvilin.exchange.model.Reference;
import com.melvilin.exchange.util.StringUtil;
import com.melvilin.exchange.util.http.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import com.melvilin.exchange.util.serialization.XmlDeserializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * ClientReceive implement for getting Notice.
 * </p>
 * 
 */
public class ClientReceiveNotice extends ClientReceive {
	/**
	 * Buffer size for splitting the combined file, 40960 bytes; a 100000-byte part is read as
	 * 40960, 40960, then 18080.
	 */
	private static final int READ_BLOCK_SIZE = 1024 * 40;
	/**
	 * When set, receives afterDownload, commitFailed and rollbackFailed, and replaces the default
	 * onDownloaded call.
	 */
	private DownLoadListener downLoadListener = null;
	/**
	 * Optional filter sent as receiveType in the list request; null or empty sends none.
	 */
	private String receiveType = null;

	/**
	 * Handles unids one at a time; a failure for one unid is logged and the loop goes on, so
	 * callers read the failed log afterwards.
	 */
	public void download() {
		File tempDir = new File(localTempDir);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		// Checked after the temp directory is made, so a null unids array still leaves the
		// directory created.
		if (unids == null) {
			throw new RuntimeException("公文unid为空！");
		}
		// Reset on each call so the log holds only this run's failures.
		failedLog = new ArrayList();
		HttpClient client = null;
		URL url = null;
		try {
			url = new URL(DTRootUrl + "intfdispatch?fx=FetchNotice");
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

		this.documentLst = new ArrayList();
		this.tempFilePaths = new HashMap();

		// rawStrs and signedStrs are read at the same index as unids, so they must be at least as
		// long, and are form-encoded, as base64 signatures hold '+' and '='. Each unid gets its own
		// client.
		for (int i = 0; i < unids.length; i++) {
			String unid = unids[i];
			client = getHttpClient(url);

			try {
				fillTakonHead(client);
				// String.valueOf turns a null rawStrs or signedStrs entry into the text "null";
				// certid is appended only when getCertId is non-empty.
				client.send("post", new StringBuffer("unid=").append(unid).append("&rawstr=").append(URLEncoder.encode(String.valueOf(rawStrs[i]), "GBK")).append("&signedstr=").append(URLEncoder.encode(String.valueOf(signedStrs[i]), "GBK")).append(StringUtil.isNullOrEmpty(getCertId()) ? "" : new StringBuffer("&certid=").append(getCertId()).toString()).toString());
				// Comma-separated byte lengths of the parts, e.g. "5000,2048" is a 5000-byte
				// document then one 2048-byte accessory; a non-numeric entry throws and the unid
				// is logged as failed.
				String multiSize = client.getHeader("multi-size");
				if (multiSize != null) {
					String[] sizes = multiSize.split(",");
					int[] sizeInt = new int[sizes.length];
					for (int j = 0; j < sizes.length; j++) {
						sizeInt[j] = Integer.parseInt(sizes[j]);
					}

					InputStream ipt = client.getResponseStream();
					FileOutputStream fout = null;

					int readed = -1;
					byte[] temp = new byte[4096];
					// The whole body is saved first so the HTTP client can be closed before the
					// parts are split.
					String tempDocFile = new StringBuffer(this.localTempDir).append(unid).append("_all.tmp").toString();
					fout = new FileOutputStream(tempDocFile);
					while ((readed = ipt.read(temp, 0, temp.length)) > 0) {
						fout.write(temp, 0, readed);
					}
					fout.close();
					client.close();
					// Part 0 goes to unid.tmp, and each later part j goes to unid_(j-1).tmp, so
					// accessory files are numbered from 0.
					fout = new FileOutputStream(new StringBuffer(this.localTempDir).append(unid).append(".tmp").toString());
					ipt = new FileInputStream(tempDocFile);

					// split the combined response: first part is the document, the rest are accessories
					for (int j = 0; j < sizeInt.length; j++) {
						temp = new byte[READ_BLOCK_SIZE];
						int leftSize = sizeInt[j];
						readed = 0;
						int readSize = leftSize > READ_BLOCK_SIZE ? READ_BLOCK_SIZE : leftSize;
						// Reading at most readSize stops exactly at the part boundary, so the next
						// part starts at the same stream position; if the stream ends early the
						// part is simply short.
						while ((readed = ipt.read(temp, 0, readSize)) > 0) {
							fout.write(temp, 0, readed);
							leftSize -= readed;
							if (leftSize == 0) {
								break;
							}
							if (leftSize <= READ_BLOCK_SIZE) {
								readSize = leftSize;
							}
						}
						fout.close();
						// No stream is opened after the last part, so no empty extra file is
						// created.
						if (j < sizeInt.length - 1)
							fout = new FileOutputStream(new StringBuffer(this.localTempDir).append(unid).append("_").append(j).append(".tmp").toString());
					}
					if (fout != null) {
						fout.close();
					}
					ipt.close();

					XmlDeserializer deserializer = new XmlDeserializer();
					Document document = (Document) deserializer.deserialize(new StringBuffer(this.localTempDir).append(unid).append(".tmp").toString(), DocumentImpl.class);
					documentLst.add(document);
					List accessorys = document.getAccessories();
					// idx ties the n-th non-null accessory in the list to unid_n.tmp, so the list
					// order must match the part order; a null entry is skipped without using up a
					// part.
					int idx = 0;
					Map formalDocs = new HashMap();
					if (accessorys != null && !accessorys.isEmpty()) {
						for (Iterator iterator = accessorys.iterator(); iterator
								.hasNext();) {
							Accessory acc = (Accessory) iterator.next();
							if (acc == null)
								continue;
							if (acc.getAccessoryType() != null) {
								String accType = acc.getAccessoryType().getUnid();
								// Accessories of these three types are gathered by type; a later
								// accessory of the same type replaces the earlier one in the map.
								if (StringUtil.equalsIgnoreCase(
										"FA8E9C0345F03C6FBF85065B2DA11C73", accType)
										|| StringUtil.equalsIgnoreCase(
												"715BA40229E13D86B030209FB0A858BD",
												accType)
										|| StringUtil.equalsIgnoreCase(
												"9C508351C77336DFAE1EF3DEF764D1AE",
												accType)) {
									formalDocs.put(accType, acc);
								}
							}
							String extName = StringUtil.stringRight(acc
									.getPath(), ".", 0);
							// The final name is the accessory unid, a dot and the extension text
							// taken from its path.
							String FN = new StringBuffer(String.valueOf(acc
									.getUNID())).append(".").append(extName)
									.toString();
							File f = new File(new StringBuffer(this.localTempDir)
									.append(unid).append("_").append(idx)
									.append(".tmp").toString());

							File dest = new File(new StringBuffer(
									this.localTempDir).append(FN).toString());
							// Canonical paths reject a name that resolves outside the temp
							// directory, e.g. one containing "../"; the exception sends this unid
							// to the failure path.
							if (!isInsideDir(tempDir, dest)) {
								throw new RuntimeException("附件路径不合法！");
							}
							// Rename is tried only when an existing file was deleted; if delete
							// returned false, or the rename failed, the part is copied and its
							// source removed.
							boolean success = dest.delete();
							dest = new File(new StringBuffer(
									this.localTempDir).append(FN).toString());
							if (success) {
								success = f.renameTo(dest);
							}
							if (!success) {
								copyFile(f, dest);
								f.delete();
							}
							idx++;
							// Maps each accessory unid to its final path for callers.
							this.tempFilePaths.put(acc.getUNID(),
									new StringBuffer(this.localTempDir).append(
											FN).toString());
						}// for

					}

					// Removes the document part and the combined file; accessory parts were
					// already moved.
					File f = new File(new StringBuffer(this.localTempDir)
							.append(unid).append(".tmp").toString());
					f.delete();

					f = new File(tempDocFile);
					f.delete();

					// One collected type is kept as is, by priority: the second listed unid if
					// present, else the first, else the third. For example, with the first and
					// third present, the first keeps its type and the third is retyped below.
					if (formalDocs.get("715BA40229E13D86B030209FB0A858BD") != null) {
						formalDocs.remove("715BA40229E13D86B030209FB0A858BD");
					} else if (formalDocs.get("FA8E9C0345F03C6FBF85065B2DA11C73") != null) {
						formalDocs.remove("FA8E9C0345F03C6FBF85065B2DA11C73");
					} else {
						formalDocs.remove("9C508351C77336DFAE1EF3DEF764D1AE");
					}

					Collection values = formalDocs.values();

					for (Iterator iterator = values.iterator(); iterator
							.hasNext();) {
						Accessory acc = (Accessory) iterator.next();
						// Only the in-memory document is changed, before the listener or
						// onDownloaded sees it.
						Reference accType = new Reference();
						accType.setUnid("52AA7D85CBD239FE9439132CF0EB8378");
						acc.setAccessoryType(accType);
					}

					// Runs before the commit, so an exception here skips the commit and takes the
					// err path.
					if (downLoadListener != null) {
						downLoadListener.afterDownload(document, this);
					} else {
						this.onDownloaded(document);
					}

					// Success means the response contains <status>0</status>; a failed commit is
					// only logged and reported to commitFailed, and the document stays in
					// documentLst without a failedLog entry.
					try {
						client = getHttpClient(url);
						fillTakonHead(client);
						client
								.send("POST", new StringBuffer(
										"opt=commit&certid=").append(
										this.certId).append("&unid=").append(
										unid).toString());

						String reponse = client.getResponseText();
						if (reponse == null) {
							throw new RuntimeException("远程返回空值！");
						} else if (reponse.indexOf("<status>0</status>") < 0) {
							throw new RuntimeException(new StringBuffer(
									"远程消息:").append(reponse).toString());
						}
					} catch (Exception ex) {
						this.error(ex);
						if (downLoadListener != null) {
							downLoadListener.commitFailed(unid, ex, this);
						}
					}

				} else {
					// Without multi-size the body is taken as the error message, or "未知操作" if it
					// is null.
					String err = client.getResponseText();
					throw new RuntimeException(err == null ? "未知操作" : err);
				}
			} catch (Exception e) {
				// Entry for the failed fetch; if the err notice also fails, a second map with the
				// same id is added, so one unid can have two entries.
				Map log = new HashMap();
				log.put("id", unid);
				log.put("msg", e.getMessage());
				this.failedLog.add(log);
				client.close();
				try {
					// Tells the server with opt=err that this unid was not received.
					client = getHttpClient(url);
					fillTakonHead(client);
					client.send("POST", new StringBuffer("opt=err&unid=").append(
							unid).append("&certid=").append(certId).toString());

					String reponse = client.getResponseText();

					log = new HashMap();
					log.put("id", unid);

					if (reponse == null) {
						throw new RuntimeException("远程返回空值！");
					} else if (reponse.indexOf("<status>0</status>") < 0) {
						throw new RuntimeException(new StringBuffer("远程消息:")
								.append(reponse).toString());
					}

				} catch (Exception ex) {
					this.error(ex);
					log.put("msg", ex.getMessage());
					this.failedLog.add(log);
					if (downLoadListener != null) {
						downLoadListener.rollbackFailed(unid, ex, this);
					}
				}
				this.error(e);
			} finally {
				// the client of the commit or of the err notice
				client.close();
			}

		}
		this.debug("公文下载事务结束");

	}

	/**
	 * 本方法过时
	 */
	public boolean confirmReceived(String unid) {
		throw new RuntimeException("本方法过时！");
	}

	/**
	 * Turns each entry of the "list" array into a map with keys docUNID, subject, sendDept and
	 * wrapperId. Returns null when the list is empty; a missing key stops parsing, and the entries
	 * read so far are still returned.
	 */
	public List getReceivingDocumentList() {
		List result = null;
		try {
			String jsonText = this.getReceivingJSON();
			if (jsonText != null) {
				JSONObject j = new JSONObject(jsonText);
				JSONArray arr = j.getJSONArray("list");
				if (arr != null && arr.length() > 0) {
					result = new ArrayList();
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp = arr.getJSONObject(i);
						if (temp != null) {
							HashMap items = new HashMap();
							items.put("docUNID", temp.getString("unid"));
							items.put("subject", temp.getString("subject"));
							items.put("sendDept", temp.getString("sendunit"));
							items.put("wrapperId", temp.getString("wrapperid"));
							result.add(items);
						}
					}
				}

			}
		} catch (Exception e) {
			this.error(e);
		}
		return result;
	}

	/**
	 * Returns the text between <message> and </message>, e.g. "<message>{"list":[]}</message>"
	 * gives {"list":[]}. A missing tag or any other error yields an empty-list JSON instead, so
	 * the result is never null.
	 */
	protected String getReceivingJSON() {
		HttpClient client = null;
		String result = null;
		URL url = null;
		String para = "";
		try {
			if (receiveType != null && !"".equals(receiveType)) {
				para = new StringBuffer("&receiveType=").append(receiveType).toString();
			}
			url = new URL(DTRootUrl
					+ "dispatch?fx=fetchReceivingNotice&rt=lst" + para);

			client = getHttpClient(url);
			fillTakonHead(client);
			client.setUserID(this.userUNID);
			client.send();
			String responseText = client.getResponseText();
			if (responseText != null && responseText.indexOf("<message>") >= 0) {
				result = responseText.substring(responseText
						.indexOf("<message>")
						+ "<message>".length(), responseText
						.indexOf("</message>"));
			} else {
				throw new RuntimeException("传输错误！");
			}
		} catch (Exception e) {
			this.error(e);
			result = "{\"list\":[],\"count\":0}";
		} finally {
			if (client != null) {
				client.close();
				client.clearSession();
			}
		}
		this.debug(new StringBuffer("待收公文列表JSON:").append(result).toString());

		return result;

	}

	public String getReceivingDocuments() {
		String result = this.getReceivingJSON();
		// Text without '{' is replaced by an empty-list JSON, so callers always get an object.
		if (result.indexOf('{') < 0) {
			result = "{\"count\":0,\"list\":[]}";
		}
		return result;
	}
	
	/**
	 * Checks the user, params and root URL, then calls the query RPC; any exception becomes
	 * {"code":1,"message":...}, with the message quoted by JSONObject.quote.
	 */
	public String listSignReceived(Map params) {
		HttpClient client = null;
		String result = null;
		try {
			if (userUNID == null) {
				throw new RuntimeException("请设置用户！");
			} else if (params == null) {
				throw new RuntimeException("参数为空！");
			}
			if (this.DTRootUrl == null) {
				throw new RuntimeException("请设置公文传输系统URL!");
			}
			
			result = (String)callRPCMethod("com.melvilin.exchange.bll.itf.QueryService",
							        "QueryService.listSignReceived", params);
			System.out.println(new StringBuffer("-------").append(result).toString());
		} catch (Exception e) {
			this.error(e);
			result = new StringBuffer("{\"code\":1,\"message\":").append(JSONObject.quote(e.getMessage())).append("}").toString();
		} finally {
			if (client != null) {
				client.close();
				client.clearSession();
			}
		}
		this.debug(new StringBuffer("待收公文列表JSON:").append(result).toString());
		return result;

	}

	/**
	 * Passes params straight to the send-back RPC and discards its result.
	 */
	public void sendBack(Map params) {
		callRPCMethod("com.melvilin.exchange.bll.itf.ReceiveService",
				"ReceiveService.sendBack", params);

	}

	/**
	 * Posts the GBK-encoded unid and returns null when the response has no tracings array. Each
	 * entry becomes a DocumentImpl whose items hold the tracing fields, with "" for missing ones.
	 * Any error is logged and rethrown as a RuntimeException.
	 */
	public List getDocumentTracing(String unid) {
		if (unid == null || unid.length() == 0) {
			throw new RuntimeException("参数不合法！");
		}
		String resultStr = null;
		List result = null;
		try {
			URL url = new URL(DTRootUrl + "intfdispatch?fx=NoticeTracing");
			HttpClient client = this.getHttpClient(url);
			fillTakonHead(client);
			client.send("POST", new StringBuffer("unid=").append(
					URLEncoder.encode(unid, "GBK")).toString());
			resultStr = client.getResponseText();
			client.close();

			JSONObject resultJ = new JSONObject(resultStr);
			if (resultJ == null) {
				throw new RuntimeException("未知错误！");
			}

			// A status of -1 is turned into an exception carrying the server's message.
			if (resultJ.optInt("status") == -1) {
				throw new RuntimeException(new StringBuffer("错误消息:").append(
						resultJ.optString("message")).toString());
			}
			JSONArray tracings = resultJ.optJSONArray("tracings");
			if (tracings == null) {
				return result;
			}
			result = new ArrayList();
			JSONObject item = null;
			for (int i = 0; i < tracings.length(); i++) {
				item = tracings.getJSONObject(i);
				if (item != null) {
					Document doc = new DocumentImpl();
					result.add(doc);
					Hashtable items = new Hashtable();
					String tracingUnid = item.optString("c_unid","");
					items.put("unid",tracingUnid);
					items.put("docunid",item.optString("punid",""));
					items.put("unit", item.optString(
							"fld_receiveunit",""));
					items.put("status", item.optString("fld_docstatus",""));
					items.put("receivetime", item
							.optString("fld_receivetime",""));
					items.put("copynum", item.optString(
							"fld_copynum",""));
					items.put("sendtype", item.optString(
							"fld_sendtype",""));
					items.put("sendtime", item.optString("fld_sendtime",""));
					doc.setItems(items);
					doc.setUNID(tracingUnid);
				}
			}

		} catch (Exception e) {
			this.error(e);
			throw new RuntimeException(e);
		}
		this.debug("获取签收表结束!");
		return result;
	}

	public void setReceiveType(String receiveType) {
		this.receiveType = receiveType;
	}

	public void setDownLoadListener(DownLoadListener downLoadListener) {
		this.downLoadListener = downLoadListener;
	}

	/**
	 * Appending the separator stops a sibling such as /tmp/dl2 from counting as inside /tmp/dl;
	 * canonical paths resolve ".." and links before comparing.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * 示例：参数为 根URL 临时目录 证书ID，再每份公文 unid rawstr signedstr
	 */
	public static void main(String[] args) {
		// Needs three fixed arguments and at least one unid/rawstr/signedstr triple.
		if (args.length < 6) {
			System.out.println("用法: ClientReceiveNotice 根URL 临时目录 证书ID unid rawstr signedstr [unid rawstr signedstr ...]");
			return;
		}
		// Anonymous subclass prints on each download; with no listener set, download calls this
		// override.
		ClientReceiveNotice receiver = new ClientReceiveNotice() {
			protected void onDownloaded(Document document) {
				System.out.println("接收成功");
			};
		};
		receiver.setDTRootUrl(args[0]);
		receiver.setLocalTempDir(args[1]);
		receiver.setCertId(args[2]);
		// Integer division drops an incomplete trailing triple, e.g. 10 arguments give (10-3)/3 =
		// 2 documents and the last argument is unused.
		int count = (args.length - 3) / 3;
		String[] unids = new String[count];
		String[] rawStrs = new String[count];
		String[] signedStrs = new String[count];
		for (int i = 0; i < count; i++) {
			unids[i] = args[3 + i * 3];
			rawStrs[i] = args[4 + i * 3];
			signedStrs[i] = args[5 + i * 3];
		}
		receiver.setUnids(unids);
		receiver.setRawStrs(rawStrs);
		receiver.setSignedStrs(signedStrs);
		receiver.download();
		for (Iterator iterator = receiver.getTempFilePaths().values().iterator(); iterator.hasNext();) {
			System.out.println("附件: " + iterator.next());
		}
		System.out.println("失败记录: " + receiver.getFailedLog());
	}
}
