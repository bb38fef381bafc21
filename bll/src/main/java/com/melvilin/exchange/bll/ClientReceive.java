package com.melvilin.exchange.bll;

import com.melvilin.exchange.model.Document;
import com.melvilin.exchange.util.http.HttpClient;
import com.melvilin.exchange.util.logger.FileLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 公文接收器的基类：连接设置、单点登录令牌、日志和RPC调用，以及下载结果。
 */
public abstract class ClientReceive {
	/**
	 * 公文传输系统根URL，如 http://host:port/exchange/
	 */
	protected String DTRootUrl = null;
	/**
	 * 本地临时目录，以分隔符结尾
	 */
	protected String localTempDir = null;
	/**
	 * 待接收公文的unid，rawStrs和signedStrs按同一下标读取
	 */
	protected String[] unids = null;
	/**
	 * Each is read at the index of the matching unid, so it must be at least as long as unids.
	 */
	protected String[] rawStrs = null;
	protected String[] signedStrs = null;
	/**
	 * Sent as certid. The fetch leaves it out when empty, while commit and err notices always
	 * append it.
	 */
	protected String certId = null;
	protected String userUNID = null;

	/**
	 * 接收失败记录，每项为含id和msg的Map
	 */
	protected List failedLog = null;
	/**
	 * 已下载的公文
	 */
	protected List documentLst = null;
	/**
	 * 附件UNID到本地文件路径
	 */
	protected Map tempFilePaths = null;

	protected HttpClient getHttpClient(URL url) {
		return new HttpClient(url);
	}

	/**
	 * 以cookie ssotoken附上单点登录令牌
	 */
	protected void fillTakonHead(HttpClient client) {
		client.addCookie("ssotoken", HttpClient.DEFAULT_SSO_TOKEN_VALUE);
	}

	protected void copyFile(File src, File dest) throws IOException {
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	protected void error(Exception e) {
		FileLogger.error(e);
	}

	protected void debug(String msg) {
		FileLogger.debug(msg, null);
	}

	/**
	 * 未设置下载监听器时，每份公文下载后调用
	 */
	protected void onDownloaded(Document document) {
		debug("公文已下载");
	}

	/**
	 * 调用服务端RPC方法，状态为0时返回message文本，否则抛出异常
	 */
	protected Object callRPCMethod(String itf, String method, Map params) {
		HttpClient client = null;
		try {
			// Every name and value is URL-encoded as GBK. A null key or value is sent as the text
			// null, through String.valueOf.
			StringBuffer form = new StringBuffer("itf=").append(URLEncoder.encode(itf, "GBK"))
					.append("&method=").append(URLEncoder.encode(method, "GBK"));
			if (params != null) {
				for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					form.append("&").append(URLEncoder.encode(String.valueOf(entry.getKey()), "GBK"))
							.append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "GBK"));
				}
			}
			// DTRootUrl is joined by plain concatenation, so it must end with a slash, as in the
			// example above.
			client = getHttpClient(new URL(DTRootUrl + "intfdispatch?fx=rpc"));
			fillTakonHead(client);
			client.send("POST", form.toString());
			String response = client.getResponseText();
			// These are substring checks on the raw reply, not an XML parse. Both the zero status
			// and a message element are required.
			if (response == null || response.indexOf("<status>0</status>") < 0
					|| response.indexOf("<message>") < 0) {
				throw new RuntimeException("远程调用失败:" + response);
			}
			// The text between the first <message> and the first </message> is returned as it is,
			// without unescaping.
			return response.substring(response.indexOf("<message>") + "<message>".length(),
					response.indexOf("</message>"));
		} catch (IOException e) {
			// Encoding and network errors reach callers only as RuntimeException.
			throw new RuntimeException(e);
		} finally {
			// This also runs when the status check throws, so the client is closed on every path.
			if (client != null) {
				client.close();
			}
		}
	}

	public void setDTRootUrl(String DTRootUrl) {
		this.DTRootUrl = DTRootUrl;
	}

	public void setLocalTempDir(String localTempDir) {
		this.localTempDir = localTempDir;
	}

	public void setUnids(String[] unids) {
		this.unids = unids;
	}

	public void setRawStrs(String[] rawStrs) {
		this.rawStrs = rawStrs;
	}

	public void setSignedStrs(String[] signedStrs) {
		this.signedStrs = signedStrs;
	}

	public String getCertId() {
		return certId;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}

	public void setUserUNID(String userUNID) {
		this.userUNID = userUNID;
	}

	public List getFailedLog() {
		return failedLog;
	}

	public List getDocumentLst() {
		return documentLst;
	}

	public Map getTempFilePaths() {
		return tempFilePaths;
	}
}
