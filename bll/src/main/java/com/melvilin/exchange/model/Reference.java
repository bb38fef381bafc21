package com.melvilin.exchange.model;

/**
 * 按unid引用的对象，如附件类型
 */
public class Reference {
	private String unid = null;

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}
}
