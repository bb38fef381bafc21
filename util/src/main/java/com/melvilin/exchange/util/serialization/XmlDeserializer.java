/*
 * Turns XML into objects with a SAX callback handler. Each start tag becomes a ParsedInfo node,
 * chosen by its type attribute or by the reserved names listItem, mapKey and mapValue, is linked
 * to a parent by comparing depths, and is pushed on a stack that is never popped during parsing.
 * Element text is gathered by characters and stored on the latest node at the end tag. When the
 * document ends, every node assembles in push order, so item objects exist before their own
 * children fill them. The root object comes from setTarget, the class passed to Produce, or the
 * first element's type attribute, and is cleared after each Produce call; since per-parse state
 * lives in fields, one instance runs one parse at a time.
 */
package com.melvilin.exchange.util.serialization;

import com.melvilin.exchange.util.Instance;
import com.melvilin.exchange.util.logger.FileLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析XML的解析器，这个类主要是解析"XMLContent"一级的XML。
 * 在此类中会用到一个栈，保存解析到的ParsedInfo，因为要适应容器内套容器。
 * 容器可以包含原子对像和非原子对像，因此在容器内也是对象也可以是Map或List。
 * @see org.xml.sax.helpers.DefaultHandler
 * @see javax.xml.parsers.SAXParser
 * */
public class XmlDeserializer extends DefaultHandler implements Deserializer {

    /**
     * Parser built once in the constructor and reused by every Produce call; it is left null if
     * creation failed.
     */
    private SAXParser m_sp = null;
    private InputSource m_isrc = null;
    /**
     * Counts start tags; reset at each document start.
     */
    private int m_elementCount = 0;
    /**
     * Current nesting level: 1 for the root element, raised in startElement before the node is
     * built and lowered in endElement.
     */
    private int m_depth = 0;
    /**
     * Every node of the current document in start-tag order; assemble walks it from the bottom.
     */
    private Stack m_stack = null;
    /**
     * Root object of the current parse; set before parsing by setTarget or Produce, or during
     * parsing by the first typed element, and reset to null when Produce returns.
     */
    private Object m_target = null;
    /**
     * Most recently created node; a new node finds its parent relative to it, and end-tag text is
     * stored on it.
     */
    private ParsedInfo m_current = null;
    private String m_currentElementName = null;
    /**
     * Text of the element being read, joined across several characters calls; null while none has
     * arrived.
     */
    private StringBuffer m_currentElementValue = null;

    /**
     * 构造函数
     * */
    public XmlDeserializer () {
        // 创建SAXParser对像
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Validation is requested, but the error, fatalError and warning handlers below are empty,
        // so validation messages reach no log.
        spf.setValidating(true);
        // External entities are switched off; if the factory does not support a feature, the
        // exception is logged and construction continues.
        try {
            // 禁止解析外部实体
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            FileLogger.error(e);
        } catch (SAXException e) {
            FileLogger.error(e);
        }
        try {
            // On failure m_sp stays null and only a log entry remains.
            m_sp = spf.newSAXParser();
        } catch (ParserConfigurationException e) {
            FileLogger.error(e);
        } catch (SAXException e) {
            FileLogger.error(e);
        }
    }

    @Override
    public Object deserialize(String src, Class cls) {
        Object result = null;
        // Text whose first non-blank character is '<' is parsed as XML content; anything else is
        // taken as a file path, and a path that does not exist yields null. Both src and cls are
        // dereferenced, so they must be non-null.
        if (src.trim().startsWith("<")) {
            result = Produce (src, cls.getName());
        } else {
            File file = new File(src);
            if (!file.exists()) {
                return null;
            }
            result = Produce (file, cls.getName());
        }
        return result;
    }

    /**
     * 用给定的类在xmlFile的文件中生成对像
     * @param xmlFile XML文件
     * @param targetClassName 目标类名
     * @return 生成的对像
     * */
    public Object Produce(File xmlFile, String targetClassName) {
        // A target already given by setTarget wins over the class name; with neither, the root is
        // created from the first element's type attribute during parsing.
        if ((m_target == null) && (targetClassName != null) && (targetClassName.length() > 0)) {
            m_target = Instance.newInstance(targetClassName);
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(xmlFile);
            m_isrc = new InputSource(in);
            // This handler receives all callbacks, so parse runs startDocument through
            // endDocument, where the objects are assembled; read and parse errors are logged and
            // whatever target exists is still returned.
            m_sp.parse (m_isrc, this);
        } catch (FileNotFoundException e) {
            FileLogger.error (e);
        } catch (SAXException e) {
            FileLogger.error(e);
        } catch (IOException e) {
            FileLogger.error(e);
        } finally {
            // The stream is closed even when parsing failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    FileLogger.error(e);
                }
            }
        }
        // 目标只用于本次解析，下次解析重新生成
        Object result = m_target;
        m_target = null;
        return result;
    }

    /**
     * 用给定的类在xmlContent的文本中生成对像
     * @param xmlContent XML文本
     * @param targetClassName 目标类名
     * @return 生成的对像
     * */
    public Object Produce(String xmlContent, String targetClassName) {
        if ((m_target == null) && (targetClassName != null) && (targetClassName.length() > 0)) {
            m_target = Instance.newInstance(targetClassName);
        }
        // Same flow as the file variant, reading from the string instead.
        m_isrc = new InputSource(new StringReader(xmlContent));
        try {
            m_sp.parse (m_isrc, this);
        } catch (SAXException e) {
            FileLogger.error(e);
        } catch (IOException e) {
            FileLogger.error(e);
        }
        Object result = m_target;
        m_target = null;
        return result;
    }
    /**
     * 生成当前文件内容的对像
     * @param xmlFile XML文件
     * @return 生成的对像
     * */
    public Object Produce (File xmlFile) {
        // A null class name means the root type comes from setTarget or from the XML itself.
        return Produce (xmlFile, null);
    }

    /**
     * 生成当前文本的对像
     * @param xmlContent XML内容
     * @return 生成的对像
     * */
    public Object Produce (String xmlContent) {
        return Produce (xmlContent, null);
    }

    /**
     * 设置目标对像
     * @param target 目标对像
     * */
    public void setTarget (Object target) {
        m_target = target;
    }

    /**
     * 开始Document的解析
     * @throws SAXException 解析异常
     * */
    public void startDocument() throws SAXException {
        // Resets per-document state so a reused instance starts with an empty stack and no
        // previous node.
        m_elementCount = 0;
        m_depth = 0;
        m_stack = new Stack ();
        m_current = null;
    }

    /**
     * 开始元素解析
     * @throws SAXException 解析异常
     * */
    @SuppressWarnings("rawtypes")
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        increaseElementCount();
        increaseDepth();
        m_currentElementName = qName;
        ParsedInfo parsedInfo = null;
        Object bindObj = null;
        // A non-blank type attribute marks a typed element: a name starting with java.util.List or
        // java.util.Map becomes a collection node, any other name a plain object node.
        if (this.isObject(attributes)) {
            if (this.isList(attributes)) {
                bindObj = new ArrayList ();
                // Generic types come from the type text, e.g. java.util.List<java.lang.Integer>
                // gives {java.lang.Integer, null}.
                String [] strs = this.getCollectionGenericTypes(attributes);
                // 没有泛型时，项按文本读取
                if (strs == null) strs = new String[] { "java.lang.String", null };
                // Only the first generic name is used for list items.
                parsedInfo = ParsedInfoFactory.getParsedInfo(ParsedInfoType.ListObject, m_depth, qName, bindObj);
                ((ListObject) parsedInfo).setGenericType(strs[0]);
            } else if (isMap(attributes)) {
                bindObj = new Hashtable ();
                String [] strs = this.getCollectionGenericTypes(attributes);
                // Without generic types, map keys and values are read as strings.
                if (strs == null) strs = new String[] { "java.lang.String", "java.lang.String" };
                parsedInfo = ParsedInfoFactory.getParsedInfo(ParsedInfoType.MapObject, m_depth, qName, bindObj);
                ((MapObject) parsedInfo).setKeyGenericType(strs[0]);
                ((MapObject) parsedInfo).setValueGenericType(strs[1]);
            } else {
                // 第1级，直接得到需要的对象
                if ((m_depth == 1) && (m_target != null)) {
                    bindObj = m_target;
                } else {
                    // 否则反射生成类的实例
                    bindObj = this.getObject(attributes);
                    // With no preset target, the instance created for the typed root element
                    // becomes the result of Produce.
                    if ((m_depth == 1) && (m_target == null)) {
                        m_target = bindObj;
                    }
                }
                parsedInfo = ParsedInfoFactory.getParsedInfo(ParsedInfoType.NormalObject, m_depth, qName, bindObj);
            }
        } else if ("listItem".equals(qName)) {
            // Item nodes start with no bound object; ParsedInfo.assemble creates it from the
            // container's generic type.
            parsedInfo = ParsedInfoFactory.getParsedInfo(ParsedInfoType.ListItem, m_depth, qName, bindObj);
        } else if ("mapItem".equals(qName)) {
            // mapItem只是键值对的容器，不生成解析信息
        } else if ("mapKey".equals(qName)) {
            parsedInfo = ParsedInfoFactory.getParsedInfo(ParsedInfoType.MapKeyItem, m_depth, qName, bindObj);
        } else if ("mapValue".equals(qName)) {
            parsedInfo = ParsedInfoFactory.getParsedInfo(ParsedInfoType.MapValueItem, m_depth, qName, bindObj);
        } else {
            // Any other untyped element is a Property whose text is set on its parent object.
            parsedInfo = ParsedInfoFactory.getParsedInfo(ParsedInfoType.Property, m_depth, qName, bindObj);
        }
        // An element that created no node, such as mapItem, leaves m_current and all parent links
        // unchanged.
        if ((m_current != null) && (parsedInfo != null)) {
            // Example: a map at depth 2 holds mapItem at depth 3 and mapKey at depth 4; with the
            // map as m_current, depthDiff is 2 and the map becomes the key's parent, because
            // mapItem made no node.
            int depthDiff = parsedInfo.getDepth() - m_current.getDepth();
            // 前者的深度大于后者，这种情况是包含，如ListItem
            if (depthDiff > 0) {
                parsedInfo.setParent(m_current);
            }
            // 前者的深度小于后者，沿父节点向上回溯，找到同深度节点的父节点
            else if (depthDiff != 0) {
                // Example: the current node is at depth 4 and a new node starts at depth 3;
                // walking up finds the ancestor at depth 3, and the new node takes that ancestor's
                // parent, as a sibling would. If no ancestor matches, the node stays parentless
                // and assembles nothing.
                ParsedInfo parent = m_current.getParent();
                while (parent != null) {
                    if (parent.getDepth() == parsedInfo.getDepth()) {
                        parsedInfo.setParent(parent.getParent());
                        break;
                    }
                    parent = parent.getParent();
                }
            }
            // 深度相同，是兄弟节点，使用同一个父节点
            else if (depthDiff == 0) {
                // A sibling of a root node has no parent and stays unlinked.
                ParsedInfo parent = m_current.getParent();
                if (parent != null) {
                    parsedInfo.setParent(parent);
                }
            }
        }
        // 入栈
        if (parsedInfo != null) {
            // Nodes are never popped; the stack keeps push order for assemble at document end.
            m_stack.push(parsedInfo);
            m_current = parsedInfo;
        }
        // Text read before this start tag, such as whitespace inside the parent, is discarded.
        m_currentElementValue = null;
    }

    /**
     * 节点值解析
     * @throws SAXException 解析异常
     * */
    public void characters(char[] chars, int start, int length)
            throws SAXException {
        // Text outside an open element is ignored, which includes text after a child's end tag
        // because endElement clears the name; SAX may split one element's text over several calls,
        // so the pieces are appended.
        if (m_currentElementName != null) {
            if (m_currentElementValue == null) {
                m_currentElementValue = new StringBuffer(new String (chars, start, length));
            } else {
                m_currentElementValue.append(new String (chars, start, length));
            }
        }
    }

    /**
     * 结束元素解析
     * @throws SAXException 解析异常
     * */
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The text goes to m_current, the most recently created node, which for a leaf element is
        // that element's own node.
        if (m_currentElementValue != null) {
            String elementValueText = m_currentElementValue.toString();
            m_current.setElementValue(elementValueText);
        }
        // Only the depth moves back; the node stays on the stack and m_current is kept, so the
        // next start tag links relative to it.
        decreaseDepth();
        m_currentElementName = null;
        m_currentElementValue = null;
    }

    /**
     * 结束Document的解析
     * @throws SAXException 解析异常
     * */
    public void endDocument () throws SAXException {
        // 组装上级与子级的关系
        assemble();
    }

    /**
     * 错误解析，忽略错误
     * @param ex SAXException
     * */
    public void error(SAXParseException ex) {
    }

    /**
     * 致命错误解析，忽略错误
     * @param ex SAXException
     * */
    public void fatalError(SAXParseException ex) throws SAXException {
    }

    /**
     * 警告解析，忽略警告
     * @param ex SAXException
     * */
    public void warning(SAXParseException ex) {
    }

    /**
     * 组装解析好的对像
     * */
    protected void assemble () {
        ParsedInfo obj = null;
        // Walks the stack bottom to top, i.e. in start-tag order, so each parent assembles before
        // its children; a list or map item thereby creates its bound object before its own child
        // properties are set on it.
        ListIterator listIterator = m_stack.listIterator();
        while (listIterator.hasNext()) {
            obj = (ParsedInfo) listIterator.next();
            if (obj == null) continue;
            obj.assemble();
        }
    }

    /**
     * 是否是对像
     * @param attributes 属性
     * @return 值为true
     * */
    protected boolean isObject (Attributes attributes) {
        // Any non-blank type attribute counts, collection types included.
        String clsName = attributes.getValue("type");
        if ((clsName != null) && (clsName.trim().length() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * 获取对像
     * @param attributes 属性
     * @return 一个类的实例
     * */
    protected Object getObject(Attributes attributes) {
        String clsName = attributes.getValue("type");
        if ((clsName == null) || (clsName.length() == 0)) return null;
        // Instance.newInstance builds the object from the class name given in the type attribute.
        return Instance.newInstance (clsName);
    }

    /**
     * 是否是列表
     * @param attributes 属性
     * @return 是否是列表
     * */
    protected boolean isList(Attributes attributes) {
        String clsName = attributes.getValue("type");
        // Only names starting with java.util.List qualify, so a concrete name such as
        // java.util.ArrayList is created by reflection as a plain object instead.
        if ((clsName != null) && clsName.startsWith("java.util.List")) {
            return true;
        }
        return false;
    }

    /**
     * 是否是Map
     * @param attributes 属性
     * @return 是否是Map
     * */
    protected boolean isMap(Attributes attributes) {
        String clsName = attributes.getValue("type");
        if ((clsName != null) && clsName.startsWith("java.util.Map")) {
            return true;
        }
        return false;
    }

    /**
     * 获取堆集的泛型
     * @param attributes 属性
     * @return 泛型的类名，String数组
     * */
    protected String [] getCollectionGenericTypes (Attributes attributes) {
        String clsName = attributes.getValue("type");
        if ((clsName == null) || (clsName.length() == 0)) return null;
        // 查找<>符号
        int startPos = clsName.indexOf('<');
        int endPos = clsName.lastIndexOf('>');
        // Returns null when either bracket is missing or '<' is the first character.
        if (startPos <= 0 || endPos <= 0) return null;
        // 获取尖括号之间的文本
        String genericTypeString = clsName.substring(startPos + 1, endPos);
        if ((genericTypeString == null) || (genericTypeString.length() == 0)) return null;
        // 查找逗号,是否是Map类型
        startPos = genericTypeString.indexOf(',');
        String first = null;
        String second = null;
        // The text is split at the first comma with no trimming, e.g.
        // java.util.Map<java.lang.String,java.lang.Integer> gives {java.lang.String,
        // java.lang.Integer}; without a comma the second entry is null, and the result always has
        // two entries.
        if (startPos > 0) {
            first = genericTypeString.substring(0, startPos);
            second = genericTypeString.substring(startPos + 1);
        } else {
            first = genericTypeString;
            second = null;
        }
        ArrayList names = new ArrayList ();
        names.add (first);
        names.add (second);
        String [] strs = new String[names.size()];
        names.toArray (strs);
        return strs;
    }

    protected void increaseElementCount () {
        m_elementCount ++;
    }

    protected void decreaseElementCount () {
        m_elementCount --;
    }

    /**
     * Depth 1 is the root element, because startElement raises the depth before building the node.
     */
    protected void increaseDepth () {
        m_depth ++;
    }

    protected void decreaseDepth () {
        m_depth --;
    }

}
