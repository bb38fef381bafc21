package com.melvilin.exchange.model;

/**
 * 公文附件
 */
public class Accessory {
	private String unid = null;
	private String path = null;
	private Reference accessoryType = null;

	public String getUNID() {
		return unid;
	}

	public void setUNID(String unid) {
		this.unid = unid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Reference getAccessoryType() {
		return accessoryType;
	}

	public void setAccessoryType(Reference accessoryType) {
		this.accessoryType = accessoryType;
	}
}
