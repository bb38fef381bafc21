package com.melvilin.exchange.util;

import java.util.HashMap;

public class DTMap extends HashMap{

	private static final long serialVersionUID = 1L;

	/**
	 * Returns this map for chaining instead of put's old value; duplicate keys overwrite.
	 */
	public DTMap P(Object key, Object value) {
		this.put(key, value);
		return this;
	}
}
