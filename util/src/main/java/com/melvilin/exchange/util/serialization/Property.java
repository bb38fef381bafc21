/*
 * Node for an element without a type attribute; it differs from ParsedInfo only by reporting
 * ParsedInfoType.Property, which makes assemble convert the element text and set it on the parent
 * object.
 */
package com.melvilin.exchange.util.serialization;

/**
 * 此属性是体现了序列化中的一项非列表，非Map类型的属性。
 * 没有type属性的XML元素都会解析成Property类型的对像，
 * 而在反序列时需要将这些属性设置到对应的对象中去。
 * 每一个Property节点都有自己的属性名，即XML元素的“名”，
 * 和它自身的值，即XML元素的“值”，组装时用这个值转换成属性的实际类型后设置到父节点的对象中。
 * @see XmlDeserializer
 * */
public class Property extends ParsedInfo {

    public Property(int depth, String elementName, Object bindObject) {
        super(depth, elementName, bindObject);
    }

    public int getParsedInfoType () {
        return ParsedInfoType.Property;
    }

}
