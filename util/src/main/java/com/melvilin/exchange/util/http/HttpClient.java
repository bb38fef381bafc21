/*
 * Wraps one HttpURLConnection per URL: init opens it with default headers, callers add headers or
 * cookies, and a send overload runs sendRequest. sendRequest applies the static single sign-on
 * headers, attaches a cached session cookie, writes a text or stream body, stores any newly issued
 * session cookie, then reads the status code. On 200 the response stream and length are kept for
 * getResponseStream and getResponseText; on 302 the client reinitialises on the Location URL and
 * resends. Session cookies live in the shared HttpClientSessionCache keyed by host plus user ID,
 * while sign-on state is static and shared by every instance.
 */
package com.melvilin.exchange.util.http;

import com.melvilin.exchange.util.Crypt;
import com.melvilin.exchange.util.RC4;
import com.melvilin.exchange.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HttpClient {
	protected URL m_url = null;
	protected HttpURLConnection m_connection = null;
	/**
	 * Becomes true only in setUrl for an https URL; init and close reset it first because setUrl
	 * never sets it back to false.
	 */
	private boolean m_isSSL = false;
	/**
	 * True only after init opened a connection; header, body and send methods throw while it is
	 * false.
	 */
	protected boolean m_isInitialized = false;
	protected int m_statusCode = 0;
	/**
	 * -1 means unknown; set from the response header on 200 and corrected by getResponseText on
	 * paths that do not return text.
	 */
	protected int m_contentLength = -1;
	/**
	 * Set only on a 200 response and closed by init and close.
	 */
	protected InputStream m_responseStream = null;
	/**
	 * Part of the session cache key, and a Set-Cookie session is cached only when it is non-null.
	 */
	protected String m_userID = null;
	protected String m_httpSessionCookieName = DEFAULT_SESSION_COOKIE_NAME;
	protected HttpClientSessionCache m_httpClientSessionCache = null;
	
	/**
	 * Header name to value, filled by verifySSOUserFromDomino and putSSOHeader; being static,
	 * every instance sends these while the host matches m_ssoHost.
	 */
	protected static HashMap m_ssoHeaders = new HashMap();
	// 单点登录验证通过的主机，单点登录header只发往该主机
	protected static String m_ssoHost = null;
	
	public static final String DEFAULT_SSO_TOKEN_VALUE = "oLRNhVtln+nvDO9gAED9/lsaTWTSaWgOt8fqNwn5QNrUw8VhYnWf0mUvy3K6FVhP/w3tzCFXJnxSGhMsbvgz0cvGn0lnaES2";
	
	private static final String DEFAULT_SESSION_COOKIE_NAME = "JSESSIONID";
	
	/**
	 * Leaves the connection null and m_isInitialized false, so a subclass must call init before
	 * adding headers or sending.
	 */
	protected HttpClient() {
	}
	
	/**
	 * 构造http客户端
	 * @param url
	 */
	public HttpClient(URL url) {
		init(url);
	}
	
	/**
	 * Resets per-request state, closes a previous response stream and opens a fresh connection; a
	 * null url leaves m_isInitialized false, and an IOException from openConnection is only
	 * printed, with the same result.
	 */
	protected void init(URL url) {
		m_httpClientSessionCache = HttpClientSessionCache.getInstance();
		m_statusCode = 0;
		m_contentLength = -1;
		m_isInitialized = false;
		m_isSSL = false;
		if (m_responseStream != null) {
			try {
				m_responseStream.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		setUrl(url);
		try {
			if (m_url != null) {
				URLConnection conn = m_url.openConnection();
				// A URL whose connection is not an HttpURLConnection makes this cast throw
				// ClassCastException, which the IOException handler does not catch.
				m_connection = (HttpURLConnection)conn;
				m_isInitialized = true;
				m_connection.setRequestProperty("accept", "*/*");
				m_connection.setRequestProperty("User-Agent", "YREX HttpClient v1.0");
				m_connection.setRequestProperty("Connection", "close");
				m_connection.setRequestProperty("Pragma","no-cache");
				// The gbk charset matches the GBK writer used by setPostContent(String).
				m_connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=gbk");
				m_connection.setUseCaches(false);
				// setPostContent turns this off, so a 302 after a body is written reaches the
				// redirect branch in sendRequest.
				m_connection.setInstanceFollowRedirects(true);
			}
		} catch (IOException e) {
			error(e);
		}
	}
	
	public static void debug(String msg){		
		System.out.println(msg);
	}
	
	public static void error(Exception e){
		e.printStackTrace();
	}

	/**
	 * @return Returns the httpSessionCookieName.
	 */
	public String getHttpSessionCookieName() {
		return m_httpSessionCookieName;
	}
	/**
	 * @param httpSessionCookieName The httpSessionCookieName to set.
	 */
	public void setHttpSessionCookieName(String httpSessionCookieName) {
		this.m_httpSessionCookieName = httpSessionCookieName;
	}
	/**
	 * @return Returns the userID.
	 */
	public String getUserID() {
		return m_userID;
	}
	/**
	 * @param userID The userID to set.
	 */
	public void setUserID(String userID) {
		this.m_userID = userID;
	}
	/**
	 * @return Returns the url.
	 */
	public URL getUrl() {
		return m_url;
	}
	/**
	 * @param url The url to set.
	 */
	public void setUrl(URL url) {
		this.m_url = url;
		if (m_url != null) {
			if ("https".equalsIgnoreCase(m_url.getProtocol())) {
				m_isSSL = true;
			}
		}
	}
	/**
	 * @return Returns the isInitialized.
	 */
	public boolean isInitialized() {
		return m_isInitialized;
	}
	/**
	 * @return Returns the isSSL.
	 */
	public boolean isSSL() {
		return m_isSSL;
	}

	/**
	 * @return Returns the connection.
	 */
	public HttpURLConnection getConnection() {
		return m_connection;
	}
	
	/**
	 * 向请求头添加属性
	 * @param name
	 * @param value
	 */
	public void addHeader(String name, String value) {
		// addRequestProperty appends another value under the same name, unlike setHeader, which
		// replaces it; a null name or value is skipped silently.
		if (name == null || value == null)
			return;
		if (!m_isInitialized) {
			throw new RuntimeException("Http连接没有初始化。");			
		}
		m_connection.addRequestProperty(name, value);
	}
	
	/**
	 * 设置请求头属性
	 * @param name
	 * @param value
	 */
	public void setHeader(String name, String value) {
		if (name == null || value == null)
			return;
		if (!m_isInitialized) {
			throw new RuntimeException("Http连接没有初始化。");			
		}
		m_connection.setRequestProperty(name, value);
	}
	
	/**
	 * 添加cookie请求头
	 * @param name
	 * @param value
	 */
	public void addCookie(String name, String value) {
		// Adds a separate Cookie value; earlier cookies stay, unless sendRequest later replaces
		// the header with a stored sign-on Cookie.
		addHeader("Cookie", name + "=" + value);
	}

	
	/**
	 * 设置post方法提交的内容
	 * @param content
	 */
	protected void setPostContent(String content) {
		// Null or empty content writes nothing and leaves the method unchanged; setDoOutput(true)
		// is needed before getOutputStream can be called.
		if (content == null || content.length() == 0)
			return;
		if (!m_isInitialized) {
			throw new RuntimeException("Http连接没有初始化。");	
		}
		OutputStreamWriter stream = null;
		try {
			if(!m_connection.getDoOutput()){
				m_connection.setDoOutput(true);
			}			
			m_connection.setInstanceFollowRedirects(false);
			stream = new OutputStreamWriter(m_connection.getOutputStream(), "GBK");
			stream.write(content);
			stream.flush();
			// The RuntimeException from the catch below reaches sendRequest's general handler,
			// which prints it and skips reading the status.
			stream.close();
			
		} catch (IOException e) {
			// 内容没有发出，不再读取响应
			throw new RuntimeException(e);
		}catch (Exception e) {
			error(e);
		}finally{
			if(stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					error(e);
				}
		}
	}
	
	/**
	 * 设置post方法提交的内容
	 * @param content
	 */
	protected void setPostContent(InputStream content) {
		if (content == null)
			return;
		if (!m_isInitialized) {
			throw new RuntimeException("Http连接没有初始化。");	
		}
		OutputStream stream = null;
		try {
			if(!m_connection.getDoOutput()){
				m_connection.setDoOutput(true);
			}			
			m_connection.setInstanceFollowRedirects(false);
			stream = m_connection.getOutputStream();
			
			// A null key sends the stream as is; otherwise the key length must be a multiple of 8,
			// e.g. 16 bytes passes and 10 throws, and that throw lands in the general catch below,
			// which only prints it.
			byte[] key = this.getEncriptKey();
			boolean needEncript = (key != null);
			if(needEncript && (key.length % 8 != 0)){
				throw new RuntimeException("密钥不合法！" + new String(key, "utf-8"));
			}
			int byteLen = 4096;
			byte[] bs = new byte[byteLen];
			int read = -1;			
			int flushSize = 0;
			if(needEncript){
				// 使用RC4加密后发送
				long start = System.currentTimeMillis();
				byte[] inBuffer = new byte[byteLen];
				byte[] outBuffer = new byte[byteLen];
				int readed = 0;
				// One RC4 instance encrypts every chunk in read order, and output has the same
				// length as input, so readed bytes are written per chunk.
				RC4 rc4 = new RC4(this.getEncriptKey()); 
				while((readed=content.read(inBuffer, 0, byteLen)) > 0){
					rc4.encrypt(inBuffer, 0, outBuffer, 0, readed);
					stream.write(outBuffer, 0, readed);
				}
				debug("加密发送时间:" + (System.currentTimeMillis() - start));
			}
			else{
				long start = System.currentTimeMillis();
				while((read = content.read(bs, 0,byteLen)) != -1){
					stream.write(bs, 0, read);
					flushSize += read;
					// Flushes once more than 24000 bytes have been written since the last flush,
					// e.g. after the sixth full 4096-byte chunk (24576 bytes).
					if(flushSize > 24 * 1000){
						stream.flush();
						flushSize = 0;
					}
				}
				debug("发送时间:" + (System.currentTimeMillis() - start));
			}
			stream.flush();
			stream.close();
			// The caller's stream is consumed and closed here and again in finally.
			content.close();
		} catch (IOException e) {
			// 内容没有发出，不再读取响应
			throw new RuntimeException(e);
		} catch (Exception e) {
			error(e);
		}finally{
			if(stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					error(e);
				}
			if(content != null)
				try {
					content.close();
				} catch (IOException e) {
					error(e);
				}			
		}
	}
	
	/**
	 * 获取会话键值
	 * @return key。
	 */
	protected String getSessionKey(){
		// Host plus user ID, e.g. host "example.org" and user "u1" give "example.orgu1"; port and
		// path are ignored, so one user shares a session across all URLs of a host.
		if(m_url == null){
			return "5F8130D28FC74C1A871E651F7D33312E";// 允许空表示公用session
		}else{
			return m_url.getHost() + (m_userID == null? "" : m_userID);
		}
	}
	
	/**
	 * 发送get方法请求
	 */
	public void send() {
		// With a null method the connection keeps its default GET.
		sendRequest(null, null);
	}
	
	/**
	 * 发送post或get方法请求，用于获取text内容
	 * @param method [post|get]
	 * @param postContent
	 */
	public void send(String method, String postContent) {
		sendRequest(method, postContent);
	}
	
	/**
	 * 发送post或get方法请求，用于发送二进制内容
	 * @param method [post|get]
	 * @param postContent
	 */
	public void send(String method, InputStream postContent) {
		sendRequest(method, postContent);
	}
	
	/**
	 * 发送请求
	 * @param method [post|get]
	 * @param postContent
	 */
	protected void sendRequest(String method, Object postContent) {
		try {
			if (!m_isInitialized) {
				throw new RuntimeException("Http连接没有初始化。");	
			}
			
			/**
			 * 首先添加单点登录cookie（验证过主机时只发往该主机）：
			 * 若不需要单点登录，请调用clearSession()
			 */
			Iterator itr = m_ssoHeaders.keySet().iterator();
			// Because setHeader replaces, a stored Cookie entry overwrites cookies added earlier
			// with addCookie; the cached session cookie below is appended after it.
			while((m_ssoHost == null || m_ssoHost.equalsIgnoreCase(m_url.getHost())) && itr.hasNext()){
				String k = (String)itr.next();
				String v = (String)m_ssoHeaders.get(k);
				this.setHeader(k, v);
			}
			
			// check if the session is already established
			String serverSessionCookie = m_httpClientSessionCache.getSession(getSessionKey());
			if (serverSessionCookie != null && serverSessionCookie.length() > 0) {
				addHeader("Cookie", serverSessionCookie);
			}

			// set request method
			if (method != null && method.length() > 0) {
				// Must come before the body is written, since the connection is opened then; e.g.
				// "post" becomes "POST".
				m_connection.setRequestMethod(method.toUpperCase());
			}

			// set post content
			if (postContent != null) {
				// Content of any other type is ignored without error.
				if (postContent instanceof String) {
					setPostContent((String) postContent);
				} else {
					if(postContent instanceof InputStream){
						setPostContent((InputStream) postContent);
					}
				}
			}

			// send request and get cookie if not established
			if (serverSessionCookie == null) {
				// Reading a response header sends the request; e.g. a Set-Cookie of "a=1;
				// JSESSIONID=abc; Path=/" is cut to "JSESSIONID=abc; Path=/" before
				// StringUtil.stringLeft with ";" and caching.
				serverSessionCookie = m_connection.getHeaderField("Set-Cookie");
				if (serverSessionCookie != null
						&& m_userID != null
						&& m_httpSessionCookieName != null
						&& m_httpSessionCookieName.length() > 0) {
					// retrive the first key-value pair
					int pos = serverSessionCookie.indexOf(m_httpSessionCookieName);
					if (pos >= 0) {
						serverSessionCookie = serverSessionCookie.substring(pos);
						serverSessionCookie = StringUtil.stringLeft(serverSessionCookie, ";", 0);
						m_httpClientSessionCache.addSession(getSessionKey(), serverSessionCookie);
					}
				}
			}

			// get response's status code
			m_statusCode = m_connection.getResponseCode();
			try{debug(m_url.toString() + "   " + m_statusCode);}catch(Exception e){}
			switch (m_statusCode) {
			case 200:
				// -1 when the server sends no length, which makes getResponseText collect bytes in
				// a list.
				m_contentLength = m_connection.getContentLength();
				m_responseStream = m_connection.getInputStream();
				break;
			case 302: {//去重定向
				String clientCookie = m_connection.getRequestProperty("Cookie");
				
				String SCVF=m_connection.getRequestProperty("SCVF");
				
				// Read before close, because close disconnects and init replaces the connection.
				String location = m_connection.getHeaderField("Location");
				
				close();
				if (location != null) {	
					// A relative Location throws MalformedURLException, which the handler below
					// only prints.
					URL url = new URL(location);
					init(url);
				
					/**重定向时带上原请求的SCVF和cookie*/
					if(SCVF!=null&&SCVF.length() > 0){
						addHeader("SCVF", SCVF);
					}
					if(clientCookie!=null&&clientCookie.length() > 0){
						addHeader("Cookie", clientCookie);
					}
					// The follow-up is a body-less GET that runs the whole sendRequest again,
					// including sign-on headers and further 302s, and replaces this client's
					// status and stream.
					send();
				}
			}
				break;
			case 404:
				// Caught below and printed, so the caller sees 404 in getStatusCode and a null
				// response stream.
				throw new Exception("url地址错误或者文件不存在:" + m_url.toString());
					
			// Other statuses leave the response stream null, so getResponseText returns null.
			default:
				break;
			}

		} catch (IOException e) {
			error(e);
		}catch (Exception e) {
			error(e);
		}
	} // send method end

	public int getStatusCode() {
		return m_statusCode;
	}
	
	public int getContentLength() {
		return m_contentLength;
	}
	
	/**
	 *  获取返回结果流，一般用于文件下载
	 * @return 字节流。
	 */
	public InputStream getResponseStream(){
		return this.m_responseStream;
	}
	
	/**
	 * Reads byte by byte in fixed GBK: a known length fills a preallocated array, an unknown one
	 * collects bytes in a list; e.g. Content-Length 5 with body "hello" gives "hello". The stream
	 * is left open and consumed, so a second call gives "" when the length was known and null
	 * otherwise.
	 */
	public String getResponseText() {
		String encoding = "GBK";
		if (m_responseStream == null)
			return null;
		byte[] bytes = null;
		int contentLength = 0;
		ArrayList al = null;
		if (m_contentLength > 0) {
			bytes = new byte[m_contentLength];
		} else {
			al = new ArrayList();
		}
		try {
			int retchar;
			while ((retchar = m_responseStream.read()) != -1) {
				if (bytes != null) {
					bytes[contentLength] = (byte) retchar;
				} else {
					al.add(new Byte((byte) retchar));
				}
				contentLength++;
			}
			if (bytes == null && al != null && al.size() > 0) {
				bytes = new byte[al.size()];
				int idx = 0;
				Iterator itr = al.iterator();
				while (itr.hasNext()) {
					bytes[idx++] = ((Byte) itr.next()).byteValue();
				}
			}
			if (bytes != null) {
				String str = new String(bytes, 0, contentLength, encoding);
				return str;
			} 
		} catch (IOException e) {
			error(e);
		}
		if (m_contentLength != contentLength) {
			m_contentLength = contentLength;
		}
		return null;
	}
	
	/**
	 * Same as getResponseText() with the caller's charset; an unsupported name throws
	 * UnsupportedEncodingException, an IOException, so it is printed and null is returned.
	 */
	public String getResponseText(String encoding) {
		if (m_responseStream == null)
			return null;
		byte[] bytes = null;
		int contentLength = 0;
		ArrayList al = null;
		if (m_contentLength > 0) {
			bytes = new byte[m_contentLength];
		} else {
			al = new ArrayList();
		}
		try {
			int retchar;
			while ((retchar = m_responseStream.read()) != -1) {
				if (bytes != null) {
					bytes[contentLength] = (byte) retchar;
				} else {
					al.add(new Byte((byte) retchar));
				}
				contentLength++;
			}
			if (bytes == null && al != null && al.size() > 0) {
				bytes = new byte[al.size()];
				int idx = 0;
				Iterator itr = al.iterator();
				while (itr.hasNext()) {
					bytes[idx++] = ((Byte) itr.next()).byteValue();
				}
			}
			if (bytes != null) {
				String str = new String(bytes, 0, contentLength, encoding);
				return str;
			} 
		} catch (IOException e) {
			error(e);
		}
		if (m_contentLength != contentLength) {
			m_contentLength = contentLength;
		}
		return null;
	}
	
	/**
	 * close method.
	 */
	public void close() {
		// m_url becomes null, so a later getSessionKey returns the shared key; call clearSession
		// before close to remove this client's own entry.
		m_statusCode = 0;
		m_contentLength = -1;
		m_isInitialized = false;
		m_isSSL = false;
		if (m_responseStream != null) {
			try {
				m_responseStream.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		if (m_connection!= null) {
			m_connection.disconnect();
		}
		m_url = null;
	}
	
	/**
	 * Clears the static sign-on state for every instance, then removes and returns this client's
	 * cached cookie, or null.
	 */
	public Object clearSession(){
		m_ssoHeaders.clear();
		m_ssoHost = null;
		
		if(m_httpClientSessionCache == null){
			return null;
		}else{
			return m_httpClientSessionCache.clearSession(getSessionKey());
		}
	}

	/**
	 * 验证用户是否具备dispatch权限（含重定向）
	 * @param url
	 * @param uid
	 * @param pwd
	 * @return
	 */
	public static boolean verifySSOUserFromDomino(String url,
			String uid,
			String pwd){
		// Any null or empty argument returns false without a request.
		if(url == null || url.length() == 0
				||uid == null || uid.length() == 0
				||pwd == null || pwd.length() == 0)
			return false;
		boolean ret = false;
		URL javaUrl = null;
		HttpClient client = null;
		try{
			javaUrl = new URL(url);
			client = new HttpClient(javaUrl);
			client.setUserID(uid);
			client.setHeader("SCVF", "1");
			Crypt crypt = new Crypt();
			//ssotoken
			String token = (uid + "|" + Crypt.decrypt4Domino(pwd));
			token = crypt.encrypt(token);
			client.addCookie("ssotoken", token);
			client.send();
			String responseText = client.getResponseText();
			// A null response text throws here and is caught below, giving false.
			if(responseText.indexOf("<status>0</status>") >= 0){
				//成功建立会话缓存
				HttpClientSessionCache sessionCache = HttpClientSessionCache.getInstance();
				// Mirrors getSessionKey, so the result is true only when the response also carried
				// a session cookie that sendRequest cached.
				String session = sessionCache.getSession(javaUrl.getHost() + (uid == null? "" : uid));
				if(session != null && session.length() > 0)
					ret = true;
				
				//保存单点登录header，供后续请求使用
				m_ssoHeaders.put("SCVF", "1");
				m_ssoHeaders.put("Cookie", "ssotoken=" + token);
				m_ssoHost = javaUrl.getHost();
			}
		}catch(MalformedURLException e){
			error(e);
		}catch(Exception e){
			error(e);
		}finally{
			if(client != null)
				client.close();
		}
		
		return ret;
	}
	
	/**
	 * Writes the static map, so the header reaches every client's later requests.
	 */
	public void putSSOHeader(String key, String value){
		m_ssoHeaders.put(key, value);
	}
	
	public static void main(String[] args) {
		HttpClient.Download("http://23", "c:\\123123");
	}
	
	/** 测试用*/
	public static void Download(String target, String src){
		HttpClient client = null;
		InputStream in = null;
		FileOutputStream fo = null;
		if(!target.matches("^http://.*")){
			throw new RuntimeException("下载地址不存在:" + target);
		}
		try{
			URL url = new URL (target);
			client = new HttpClient(url);
			client.send();
			in =  client.getResponseStream();
			int length = client.getContentLength();
			System.out.println(length);
			if(in != null && length > 0){
				fo = new FileOutputStream(src);
				byte[] b = new byte[4096];
				int i = -1;
				while((i = in.read(b,0 ,4096))  > 0){
					fo.write(b, 0, i);
				}
				fo.flush();
			}
		}catch(MalformedURLException e){
			throw new RuntimeException("下载地址不存在:" + target);
		}catch(FileNotFoundException e){			
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}finally{
			try{
				if(in != null)
					in.close();
				if(fo != null)
					fo.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	public static void testSend() {
		HttpClient client = null;
		try {
			System.out.println("encrypted="
					+ com.melvilin.exchange.util.StringUtil.getMD5HashString("8888"));
		
			if(HttpClient.verifySSOUserFromDomino("http://localhost:81/exchange/dispatch?fx=verifyuser",
					"21CA8DEABC1485354825744200410D02",
					"CFCFCFCF"))
				System.out.println("通过验证！");
			else
				System.out.println("未通过验证！");
			
			long begin = System.currentTimeMillis();
			URL url = new URL("http://localhost:81/exchange/dispatch?fx=send");
			
			client = new HttpClient(url);
			client.setUserID("21CA8DEABC1485354825744200410D02");
			client.setHeader("Content-Type", "application/octet-stream");
			
			File file1 = new File("e:\\temp\\document.xml");
			FileInputStream fis1 = new FileInputStream(file1);
			File file2 = new File("e:\\temp\\discoverx.rar");
			FileInputStream fis2 = new FileInputStream(file2);
			File file3 = new File("e:\\temp\\tsim.rar");
			FileInputStream fis3 = new FileInputStream(file3);
			ArrayList list = new ArrayList(3);
			list.add(fis1);
			list.add(fis2);
			list.add(fis3);
			SequenceInputStream sis = new SequenceInputStream(Collections.enumeration(list));
			// Carries the byte lengths of the first two files, e.g. "100,2000", so their
			// boundaries inside the concatenated body can be found.
			client.setHeader("multiple-offset", file1.length() + "," + file2.length());
			client.send("post", sis);
			System.out.println(client.getResponseText());
			long end = System.currentTimeMillis();
			System.out.println("duration=" + (end-begin));
			String pwd = "PASSWORD_PLACEHOLDER";
							
			System.out.println("");
			System.out.println(pwd + "=" + StringUtil.getMD5HashString(pwd));
			
			Crypt crypt = new Crypt();
			String raw = "024E7DCB8E55436A83D38ECE26D61886|PASSWORD_PLACEHOLDER";
			System.out.println("encrypted=" + crypt.encrypt(raw));
			System.out.println("encrypted=" + StringUtil.getMD5HashString("8888"));
			System.out.println("dominoEncrypted=" + Crypt.encrypt4Domino("8888"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(client != null){
				client.clearSession();
				client.close();
			}			
		}
	}
	
	/**
	 * Reading a header sends the request if it has not been sent yet.
	 */
	public String getHeader(String key){
		if(!isInitialized()){
			throw new RuntimeException("httpclient未初始化！");
		}
		String result = m_connection.getHeaderField(key);		
		return result;
	}
	
	public void post(String params, List ipts){
		if(!isInitialized()){
			throw new RuntimeException("httpclient未初始化！");
		}
	}
	
	/**
	 * Null means the stream body is sent as is; a non-null key must have a length that is a
	 * multiple of 8.
	 */
	private byte[] key = null;
	public byte[] getEncriptKey() {
		return key;
	}
	public void setEncriptKey(byte[] key) {
		this.key = key;
	}
}
