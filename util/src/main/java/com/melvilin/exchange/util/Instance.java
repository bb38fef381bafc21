package com.melvilin.exchange.util;

/**
 * 按类名反射生成对象。
 */
public class Instance {
	private Instance() {
	}

	/**
	 * 用无参构造方法生成className的实例
	 * @param className 类名
	 * @return 生成的对象，不能生成时为null
	 */
	public static Object newInstance(String className) {
		if (className == null || className.length() == 0) return null;
		try {
			// Every failure, including initializer and linkage errors or a throwing constructor,
			// yields null instead of an exception.
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}
}
