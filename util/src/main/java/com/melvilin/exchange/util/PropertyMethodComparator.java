package com.melvilin.exchange.util;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * 按方法名排序属性的getter方法，使每个属性都保留且输出顺序稳定。
 */
public class PropertyMethodComparator implements Comparator {
	/**
	 * Orders by name only, so two methods with the same name, such as overloads, compare as equal.
	 */
	public int compare(Object o1, Object o2) {
		return ((Method) o1).getName().compareTo(((Method) o2).getName());
	}
}
