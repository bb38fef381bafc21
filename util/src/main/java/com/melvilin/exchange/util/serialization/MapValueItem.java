package com.melvilin.exchange.util.serialization;

/**
 * 存储Map类型的值的解析信息。
 * 
 * 
 */
public class MapValueItem extends ParsedInfo {

	/**
	 * 
	 * 构造函数。
	 * 
	 * @param depth
	 *            深度。
	 * @param elementName
	 *            节点名。
	 * @param bindObject
	 *            绑定对象。
	 */
	public MapValueItem(int depth, String elementName, Object bindObject) {
		// Depth, element name and bound object are stored by the parent class.
		super(depth, elementName, bindObject);
	}

	/**
	 * 
	 * 返回解析信息的项类型。
	 * 
	 * @return 解析信息的项类型。
	 */
	public int getParsedInfoType() {
		return ParsedInfoType.MapValueItem;
	}

}
