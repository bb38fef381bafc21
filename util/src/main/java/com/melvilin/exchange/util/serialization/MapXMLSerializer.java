/*
 * Writes a Map as XML text, emitting a mapKey element and then a mapValue element for each entry,
 * each followed by CRLF and with no enclosing element. A first pass over the keys picks one sample
 * key and value. Their classes fix, once for the whole map, how every key and every value is
 * rendered: as wrapper-type text, string text, or nested bean XML. All output is buffered and
 * handed to the writer in one write.
 */
package com.melvilin.exchange.util.serialization;

import com.melvilin.exchange.util.StringUtil;
import com.melvilin.exchange.util.logger.FileLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * map类型的XML格式的序列化。
 * 
 */
public class MapXMLSerializer implements Serializer {

	/*
	 * 默认构造函数。
	 */
	public MapXMLSerializer() {
	}

	/**
	 * A null or empty map returns before anything is written, so the writer receives nothing.
	 */
	public void serialize(Object obj, Writer writer) {
		Map valMap = (Map) obj;
		if (valMap == null || valMap.isEmpty()) {
			return;
		}
		Serializer ser = null;
		StringWriter sw = null;
		Iterator item;

		StringBuffer sb = new StringBuffer();

		// 存key的Class
		Class keyClass = null;
		// 存value的Class
		Class valueClass = null;
		Object key = null;
		Object val = null; // 查找并得到一个不为null的val，是为了得到Class

		// 查找一个不为null的key，是为了得到Class
		{
			// The scan stops at the first entry whose key and value are both non-null. A non-null
			// key with a null value does not stop it, so val can stay null and the value side then
			// falls to the String branch.
			item = valMap.keySet().iterator();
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

		// Without such an entry a null sample is taken as text, so its nulls are written empty.
		keyClass = (key == null) ? String.class : key.getClass();
		valueClass = (val == null) ? String.class : val.getClass();

		{
			// The second pass walks the keys again and fetches each value with get. For example,
			// {1="a"} gives the key text 1 and the value "a" passed through encode4XML.
			item = valMap.keySet().iterator();
			while (item.hasNext()) {
				Object x = item.next();

				sb.append("<mapKey>");
				// key值
				if (keyClass.getName() == Integer.class.getName()
						|| keyClass.getName() == Character.class.getName()
						|| keyClass.getName() == Byte.class.getName()
						|| keyClass.getName() == Short.class.getName()
						|| keyClass.getName() == Boolean.class.getName()
						|| keyClass.getName() == Long.class.getName()
						|| keyClass.getName() == Double.class.getName()
						|| keyClass.getName() == Float.class.getName()) {

					sb.append(StringUtil.encode4XML(StringUtil.convertToString(x, "0")));
				} else {
					if (keyClass.isPrimitive()) {

						ser = new PrimitiveSerializer();
						sw = new StringWriter();
						ser.serialize(x, sw);
						sb.append(sw.toString());
					} else {
						if (keyClass.getName() == String.class.getName()) {
							sb.append(StringUtil.encode4XML(StringUtil.convertToString(x, "")));
						} else {
							// Keys of any other class go through BeanXMLSerializer, and its output
							// is appended as is, without encode4XML.
							sw = new StringWriter();
							ser = new BeanXMLSerializer();
							ser.serialize(x, sw);
							sb.append(sw.toString());
						}
					}
				}

				sb.append("</mapKey>\r\n");

				sb.append("<mapValue>");
				// 值
				val = valMap.get(x);
				// This uses valueClass from the sample, so a value of another class still takes
				// the sample's branch.
				if (valueClass.getName() == Integer.class.getName()
						|| valueClass.getName() == Character.class.getName()
						|| valueClass.getName() == Byte.class.getName()
						|| valueClass.getName() == Short.class.getName()
						|| valueClass.getName() == Boolean.class.getName()
						|| valueClass.getName() == Long.class.getName()
						|| valueClass.getName() == Double.class.getName()
						|| valueClass.getName() == Float.class.getName()) {

					sb.append(StringUtil.encode4XML(StringUtil.convertToString(val, "0")));
				} else {
					if (valueClass.isPrimitive()) {

						ser = new PrimitiveSerializer();
						sw = new StringWriter();
						ser.serialize(val, sw);
						sb.append(sw.toString());
					} else {
						if (valueClass.getName() == String.class.getName()) {
							sb.append(StringUtil.encode4XML(StringUtil.convertToString(val, "")));
						} else {
							sw = new StringWriter();
							ser = new BeanXMLSerializer();
							ser.serialize(val, sw);
							sb.append(sw.toString());
						}
					}
				}

				sb.append("</mapValue>\r\n");
			}
		}

		// An IOException is only logged and is not passed to the caller.
		try {
			writer.write(sb.toString());
		} catch (IOException e) {
			FileLogger.error(e);
		}
	}

}
