package com.melvilin.exchange.util.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 存储java.util.Map类型数据的解析信息。
 *
 * 
 */
public class MapObject extends ParsedInfo {

	/**
	 * 构造函数。
	 * 
	 * @param depth
	 *            深度。
	 * @param elementName
	 *            节点名。
	 * @param bindObject
	 *            绑定对象。
	 */
	public MapObject(int depth, String elementName, Object bindObject) {
		// The bound object is expected to be the Map being filled.
		super(depth, elementName, bindObject);
	}

	/**
	 * 返回解析信息的项类型。
	 * 
	 * @return 解析信息的项类型。
	 */
	public int getParsedInfoType() {
		return ParsedInfoType.MapObject;
	}

	/**
	 * Map的key和value的类型。
	 */
	private String m_keyGenericType = null;
	/**
	 * The key and value type names are held as strings and are only stored and returned here.
	 */
	private String m_valueGenericType = null;

	/**
	 * key的列表。
	 */
	private List m_keys = null;

	/**
	 * value的列表。
	 */
	private List m_values = null;

	/**
	 * 添加一个key。
	 * 
	 * @param key
	 *            待添加的key。
	 */
	public void addKey(Object key) {
		// The list is created lazily, so it stays null until the first key is added.
		if (m_keys == null) {
			m_keys = new ArrayList();
		}
		m_keys.add(key);
	}

	/**
	 * 添加一个value。
	 * 
	 * @param value
	 *            待添加的value。
	 */
	public void addValue(Object value) {
		if (m_values == null) {
			m_values = new ArrayList();
		}
		m_values.add(value);

		// Each value is paired with the most recently added key, so addKey must run before every
		// addValue. With no bound map, the key and value are only collected in the lists.
		Map map = (Map) this.getBindObject();
		if (map != null) {
			Object key = m_keys.get(m_keys.size() - 1);
			Object val = m_values.get(m_values.size() - 1);
			map.put(key, val);
		}
	}

	/**
	 * 取得Map的Key的类型。
	 * 
	 * @return Map的Key的类型。
	 */
	public String getKeyGenericType() {
		return m_keyGenericType;
	}

	/**
	 * 设置Map的Key的类型。
	 * 
	 * @param keyGenericType
	 *            Map的Key的类型。
	 */
	public void setKeyGenericType(String keyGenericType) {
		m_keyGenericType = keyGenericType;
	}

	/**
	 * 取得Map的value的类型。
	 * 
	 * @return Map的value的类型。
	 */
	public String getValueGenericType() {
		return m_valueGenericType;
	}

	/**
	 * 设置Map的value的类型。
	 * 
	 * @param valueGenericType
	 *            Map的value的类型。
	 */
	public void setValueGenericType(String valueGenericType) {
		m_valueGenericType = valueGenericType;
	}

}
