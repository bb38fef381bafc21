/*
 * Sets up client-certificate TLS on the connection that HttpClient opens. The constructor stores a
 * keystore path and password, then calls init, which lets the parent build the connection. When
 * that connection is HTTPS, initSSL loads the JKS keystore and installs a socket factory and a
 * hostname verifier built from it. The same keystore supplies both the key managers and the trust
 * managers, so it must hold the client key and the certificates used to check the server.
 */
package com.melvilin.exchange.util.http;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class HttpsClient extends HttpClient{
	private String certifyPassword;
	private String certifyPath;
	/**
	 * Algorithm name used by both the key manager factory and the trust manager factory. Because
	 * it is public and static, changing it affects every client built afterwards.
	 */
	public static String keyFactoryName="ibmX509";
	/**
	 * A null path or password throws at once. Any checked exception from the keystore or TLS steps
	 * is printed and the method returns false. One password unlocks both the store and its private
	 * key.
	 */
	private boolean initSSL(HttpsURLConnection conn){
		boolean result=false;
		if (this.certifyPassword==null) throw new RuntimeException("证书密码为空！");
		if (this.certifyPath==null) throw new RuntimeException("证书路径为空！");
		FileInputStream is=null;
			try {
				SSLContext ctx = SSLContext.getInstance("TLS");
				KeyManagerFactory kmf=KeyManagerFactory.getInstance(keyFactoryName);
				TrustManagerFactory tmf=TrustManagerFactory.getInstance(keyFactoryName);
				KeyStore ks = KeyStore.getInstance("JKS");
				is = new FileInputStream(certifyPath);
				ks.load(is,certifyPassword.toCharArray());
				
				kmf.init(ks, certifyPassword.toCharArray());
				tmf.init(ks);

				ctx.init(kmf.getKeyManagers(),tmf.getTrustManagers(),null);

				conn.setSSLSocketFactory(ctx.getSocketFactory());
				conn.setHostnameVerifier(new HostnameVerifier(){
					// 主机名须与证书相符，交由默认校验
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});
				result=true;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}finally{
				if (is!=null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		
		return result;
	}
	
	/**
	 * Only an HttpsURLConnection gets SSL setup; a plain HTTP connection is left as the parent
	 * built it.
	 */
	protected void init(URL url){
		super.init(url);
		if (super.m_connection!=null && super.m_connection instanceof HttpsURLConnection){
			super.m_connection.setUseCaches(false);
			initSSL((HttpsURLConnection)super.m_connection);
		}
	}
	
	/**
	 * The fields are assigned before init because initSSL reads them during init.
	 */
	public HttpsClient(URL url,String certifyPassword,String certifyPath){
		this.certifyPassword=certifyPassword;
		this.certifyPath=certifyPath;
		this.init(url);
	}

	/**
	 * Sample run that posts a short body to a local endpoint.
	 */
	public static void main(String[] args){
		try {
			URL url=new URL("https://127.0.0.1:8080/exchange/");
			HttpsClient hc=new HttpsClient(url,"<keystore-password>","c://dt.jks");
			hc.send("POST", "sampletest");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
