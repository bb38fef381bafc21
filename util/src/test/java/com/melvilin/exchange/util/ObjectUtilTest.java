/*
 * Checks two ObjectUtil reflection helpers. One pairs a bean's getters with their setters; the
 * other turns text into a value of a named primitive or wrapper type.
 */
package com.melvilin.exchange.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ObjectUtilTest {
	/**
	 * Two full properties, plus one getter with no setter and one setter with no getter; neither
	 * of the last two may be paired.
	 */
	public static class Bean {
		public String getName() { return null; }
		public void setName(String name) { }
		public int getAge() { return 0; }
		public void setAge(int age) { }
		public String getReadOnly() { return null; }
		public void setWriteOnly(String value) { }
	}

	@Test
	public void readWritePropertiesSortedByGetterName() {
		// Keys are getter Methods and values are the matching setters. Entries iterate in
		// getter-name order, so getAge comes before getName.
		Map methods = ObjectUtil.getInstanceRWPropMethods(new Bean());
		List names = new ArrayList();
		for (Iterator it = methods.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			names.add(((Method) e.getKey()).getName() + "/" + ((Method) e.getValue()).getName());
		}
		assertEquals("[getAge/setAge, getName/setName]", names.toString());
	}

	@Test
	public void getResultConvertsText() {
		assertEquals(Integer.valueOf(42), ObjectUtil.getResult("int", "42"));
		// "yes" and "no" count as boolean text, both for the primitive name and for the wrapper
		// class name.
		assertEquals(Boolean.TRUE, ObjectUtil.getResult("boolean", "yes"));
		assertEquals(Boolean.FALSE, ObjectUtil.getResult("java.lang.Boolean", "no"));
		assertEquals(Character.valueOf('a'), ObjectUtil.getResult("char", "a"));
		// The wrapper class name for char goes through getBoxResult.
		assertEquals(Character.valueOf('b'), ObjectUtil.getBoxResult("java.lang.Character", "b"));
	}
}
