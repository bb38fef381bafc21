package com.melvilin.exchange.util;

import java.util.ArrayList;

//declar type list
public class DTList extends ArrayList{
	private static final long serialVersionUID = -4170579582440312658L;
	
	/**
	 * Adds obj, nulls included, and returns this list so calls chain.
	 */
	public DTList A(Object obj) {
		this.add(obj);
		return this;
	}
}
