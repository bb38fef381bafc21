/*
 * Process-wide singleton mapping a session key, as built by HttpClient from host plus user ID, to
 * its session cookie; the Hashtable is synchronized, so concurrent clients share it.
 */
package com.melvilin.exchange.util.http;

import java.util.Hashtable;

public class HttpClientSessionCache {
	private Hashtable m_sessions = null;
	
	private HttpClientSessionCache(){
		m_sessions = new Hashtable();
	}
	
	private static HttpClientSessionCache m_instance = null;
	public static synchronized HttpClientSessionCache getInstance(){
		if(m_instance == null)
			m_instance = new HttpClientSessionCache();
		return m_instance;
	}
	
	/**
	 * A null or empty key or session is ignored; an existing entry is replaced.
	 */
	public void addSession(String url, String session){
		if(url == null || url.length() == 0
				|| session == null || session.length() == 0)
			return;
		m_sessions.put(url, session);
	}
	
	public String getSession(String url){
		if(url == null || url.length() == 0)
			return null;
		if(m_sessions.isEmpty())
			return null;
		Object x= m_sessions.get(url);
		if(x == null && !(x instanceof String))
			return null;
		return (String)x;
	}
	
	/**
	 * Returns the removed cookie, or null when none was cached.
	 */
	public Object clearSession(String key){
		if(key == null || key.length() == 0)
			return null;
		if(m_sessions == null)
			return null;
		else
			return m_sessions.remove(key);
	}
	
	public void clear(){
		if(m_sessions != null)
			m_sessions.clear();
	}
}
