package com.melvilin.exchange.model;

import java.util.List;
import java.util.Map;

/**
 * 公文
 */
public interface Document {
	List getAccessories();

	void setItems(Map items);

	void setUNID(String unid);
}
