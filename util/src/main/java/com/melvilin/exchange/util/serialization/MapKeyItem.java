package com.melvilin.exchange.util.serialization;

/**
 * 存储map类型的key的解析信息。
 *
 * 
 */
public class MapKeyItem extends ParsedInfo {

	/**
	 *	构造函数。
	 * @param depth
	 *            深度。
	 * @param elementName
	 *            节点名。
	 * @param bindObject
	 *            绑定对象。
	 */
	public MapKeyItem(int depth, String elementName, Object bindObject) {
		// Depth, element name and bound object are stored by the parent class.
		super(depth, elementName, bindObject);
	}

	/**
	 * 返回解析信息的项类型。
	 * 
	 * @return 解析信息的项类型。
	 */
	public int getParsedInfoType() {
		return ParsedInfoType.MapKeyItem;
	}

}
