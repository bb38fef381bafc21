package com.melvilin.exchange.util.serialization;

import com.melvilin.exchange.util.logger.FileLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * map集合的JSON序列化。
 * 每个键值对序列化为{key:...,value:...}，各项之间以逗号和换行分隔。
 * key和value的类型有可能是基本类型(如String, Integer，也包括java.bean等)。
 */
public class MapJSONSerializer implements Serializer {

	/*
	 * 默认构造函数。
	 */
	public MapJSONSerializer() {
	}

	/**
	 * Writes nothing when the map is null or empty. Otherwise every entry is buffered first and
	 * written in a single call at the end.
	 */
	public void serialize(Object obj, Writer writer) {
		Map valMap = (Map) obj;
		if (valMap == null || valMap.isEmpty()) {
			return;
		}
		Serializer ser = null;
		StringWriter sw = null;
		Object x = null;

		StringBuffer sb = new StringBuffer();

		// 存key的Class
		Class keyClass = null;
		// 存value的Class
		Class valueClass = null;
		// 段落：\r\n
		String crlf = "\r\n";
		// 查找一个不为null的key，是为了得到Class
		Object key = null;
		Object val = null; // 查找并得到一个不为null的val，是为了得到Class

		// 查找一个不为null的key，是为了得到Class
		{
			// Scans for the first entry whose key and value are both non-null. Those two classes
			// then decide how every key and every value in the map is written.
			Iterator item = valMap.keySet().iterator();
			while (item.hasNext()) {
				key = item.next();
				if (key == null) {
					continue;
				}
				val = valMap.get(key);
				if (val != null) {
					break;
				}
			}
		}

		// Entries of another class are still written through the branch chosen here. Only the
		// class of the sample key and value is checked; without such an entry a null sample is
		// taken as text, so its nulls are written as null.
		keyClass = (key == null) ? String.class : key.getClass();
		valueClass = (val == null) ? String.class : val.getClass();

		{
			int idx = 0;
			Iterator item = valMap.keySet().iterator();
			while (item.hasNext()) {
				x = item.next();
				sb.append("{");
				// 以key开始
				if (keyClass.getName() == Integer.class.getName()
						|| keyClass.getName() == Character.class.getName()
						|| keyClass.getName() == Byte.class.getName()
						|| keyClass.getName() == Short.class.getName()
						|| keyClass.getName() == Boolean.class.getName()
						|| keyClass.getName() == Long.class.getName()
						|| keyClass.getName() == Double.class.getName()
						|| keyClass.getName() == Float.class.getName()) {

					// Wrapper types go out unquoted through their string form, e.g. 12 gives
					// key:12.
					sb.append("key:").append(x);

				} else {
					if (keyClass.isPrimitive()) {
						sb.append("key:").append(x);
					} else {
						if (keyClass.getName() == String.class.getName()) {
							// String keys are wrapped in single quotes; each backslash is doubled
							// and each quote inside becomes \', e.g. a'b gives key:'a\'b'. A null
							// key is written as null, and so is a null value below.
							if (x == null) {
								sb.append("key:null");
							} else {
								sb.append("key:").append("'").append(x.toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'")).append("'");
							}
						} else {
							sw = new StringWriter();
							ser = new BeanJSONSerializer();
							// A bean is written by BeanJSONSerializer into its own buffer and then
							// enclosed in braces.
							ser.serialize(x, sw);
							sb.append("key:{");
							sb.append(sw.toString());
							sb.append("}");
						}
					}
				}
				sb.append(",");
				// 值
				val = valMap.get(x);
				if (valueClass.getName() == Integer.class.getName()
						|| valueClass.getName() == Character.class.getName()
						|| valueClass.getName() == Byte.class.getName()
						|| valueClass.getName() == Short.class.getName()
						|| valueClass.getName() == Boolean.class.getName()
						|| valueClass.getName() == Long.class.getName()
						|| valueClass.getName() == Double.class.getName()
						|| valueClass.getName() == Float.class.getName()) {

					sb.append("value:").append(val);

				} else {
					if (valueClass.isPrimitive()) {
						sb.append("value:").append(val);
					} else {
						if (valueClass.getName() == String.class.getName()) {
							if (val == null) {
								sb.append("value:null");
							} else {
								sb.append("value:").append("'").append(val.toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'"))
										.append("'");
							}
						} else {
							sw = new StringWriter();
							ser = new BeanJSONSerializer();
							ser.serialize(val, sw);
							sb.append("value:{");
							sb.append(sw.toString());
							sb.append("}");
						}
					}
				}
				sb.append("}");
				idx += 1;
				// 逗号
				sb.append(idx < valMap.size() ? "," : "");
				// 段落
				sb.append(crlf);
			}
		}

		try {
			// An IOException is logged and not rethrown, so the caller sees no failure.
			writer.write(sb.toString());
		} catch (IOException e) {
			FileLogger.error(e);
		}

	}

}
