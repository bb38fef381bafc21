/*
 * Contract for objects that render themselves as JSON text.
 */
package com.melvilin.exchange.util.json;

public interface JSONString { 
	 public String toJSONString(); 
}
