package com.melvilin.exchange.model;

import java.util.List;
import java.util.Map;

/**
 * 公文：UNID、字段项和附件，由XmlDeserializer按属性填充。
 */
public class DocumentImpl implements Document {
	private String unid = null;
	private Map items = null;
	private List accessories = null;

	public String getUNID() {
		return unid;
	}

	public void setUNID(String unid) {
		this.unid = unid;
	}

	public Map getItems() {
		return items;
	}

	public void setItems(Map items) {
		this.items = items;
	}

	public List getAccessories() {
		return accessories;
	}

	public void setAccessories(List accessories) {
		this.accessories = accessories;
	}
}
