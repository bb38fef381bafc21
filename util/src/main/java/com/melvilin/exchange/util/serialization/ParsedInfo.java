/*
 * Holds one node of the tree built while reading XML: the node's depth, element name, collected
 * text, bound object and a parent link. After parsing, assemble is called on each node. Depending
 * on the subclass's getParsedInfoType result, a node either writes its bound object or converted
 * text into its parent's bound object through a reflective getter/setter pair, or adds a new item
 * to the parent's list or map. A node whose parent is null is a root and assembles nothing.
 * Reflection failures are logged, not thrown, so one bad property is skipped while the rest still
 * assemble.
 */
package com.melvilin.exchange.util.serialization;

import com.melvilin.exchange.util.ObjectUtil;
import com.melvilin.exchange.util.StringUtil;
import com.melvilin.exchange.util.logger.FileLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 解析到的信息，它是组合模式实现，可以形成树状结构。
 * 在反序列化过程中，继承自DefaultHandler的类使用它。
 * @see org.xml.sax.helpers.DefaultHandler#DefaultHandler
 * @see org.xml.sax.helpers.DefaultHandler
 * */
public abstract class ParsedInfo {

    /**
     * Nesting level of the element; the handler compares the depths of nodes to decide which node
     * is the parent of a new one.
     */
    private int m_depth = 0;
    private String m_elementName = null;
    /**
     * Raw text collected for the element; it stays null when the element had no text, and a
     * Property then leaves the parent's property unchanged.
     */
    private String m_elementValue = null;
    /**
     * Object this node fills or hands to its parent; for non-primitive list and map items it is
     * set during assemble, so child nodes that assemble later fill that new object.
     */
    private Object m_bindObject = null;
    private ParsedInfo m_parent = null;

    /**
     * 构造函数
     * @param depth 它的深度
     * @param elementName 它的名称
     * @param bindObject 它要生成的对象
     * */
    public ParsedInfo (int depth, String elementName, Object bindObject) {
        m_depth = depth;
        m_elementName = elementName;
        m_bindObject = bindObject;
    }

    /**
     * 获取ParsedInfo的类型
     * @see ParsedInfoType
     * */
    public abstract int getParsedInfoType();

    /**
     * 获取它的深度
     * @return 它的深度
     * */
    public int getDepth () {
        return m_depth;
    }

    /**
     * 设置它的深度
     * @param depth 它的深度
     * */
    public void setDepth (int depth) {
        m_depth = depth;
    }

    /**
     * 获取它的名称
     * @return 它的名称
     * */
    public String getElementName () {
        return m_elementName;
    }

    /**
     * 设置它的名称
     * @param elementName 它的名称
     * */
    public void setElementName (String elementName) {
        m_elementName = elementName;
    }

    /**
     * 获取它的对应的XML元素的值
     * @return 它的对应的XML元素的值
     * */
    public String getElementValue () {
        return m_elementValue;
    }

    /**
     * 设置它对应的XML元素的值
     * @param elementValue 对应的XML元素的值
     * */
    public void setElementValue (String elementValue) {
        m_elementValue = elementValue;
    }

    /**
     * 获取此element所代表的对象
     * @return 代表的对象
     * */
    public Object getBindObject () {
        return m_bindObject;
    }

    /**
     * 设置它所代表的对象
     * @param bindObject 代表的对象
     * */
    public void setBindObject (Object bindObject) {
        m_bindObject = bindObject;
    }

    /**
     * 获取它的父节点，有可能是它的包含者，也可能它的依赖者
     * @return 它的父节点
     * */
    public ParsedInfo getParent () {
        return m_parent;
    }

    /**
     * 设置它的父节点，有可能是它的包含者，也可能它的依赖者
     * @param parent 它的父节点
     * */
    public void setParent (ParsedInfo parent) {
        m_parent = parent;
    }

    /**
     * 组装包含关系，按自身的类型把自身代表的对象或值放入父节点的对象中。
     * */
    public void assemble () {
        ParsedInfo parent = m_parent;
        // Root node: there is no parent object to write into.
        if (parent == null) {
            return;
        }
        // 检查自身的类型
        int pit = getParsedInfoType();
        Object parentBindObject = parent.getBindObject();
        List list = null;
        ListObject listObject = null;
        MapObject mapObject = null;
        switch (pit) {
            case ParsedInfoType.NormalObject:
                // The bound child object goes to the parent's setter named after the element, e.g.
                // an element named address calls setAddress with this object.
                setPropValue (parentBindObject, m_elementName, new Object[]{ m_bindObject });
                break;
            case ParsedInfoType.Property:
                // The text is converted to the setter's parameter type before the call; see
                // setPropValueFromText.
                setPropValueFromText (parentBindObject, m_elementName, m_elementValue);
                break;
            case ParsedInfoType.ListObject:
                setPropValue (parentBindObject, m_elementName, new Object[]{ m_bindObject });
                break;
            case ParsedInfoType.ListItem:
                // The parent must be a ListObject whose bound object is a List; any other parent
                // throws ClassCastException at these casts.
                list = (List) parentBindObject;
                listObject = (ListObject) parent;
                String listItemClassName = listObject.getGenericType();
                // A default item is built by ObjectUtil.getBoxResult from the list's generic type
                // name and empty text; for non-primitive types it becomes this node's bound
                // object, so the item's child elements, which assemble after this node, set their
                // properties on it.
                Object listItemObject = ObjectUtil.getBoxResult(listItemClassName, "");
                // 如果项是原子对像
                if (ObjectUtil.checkPrimitiveObject(listItemClassName)) {
                    // For primitive item types the value is built from this element's own
                    // collected text instead of the empty default.
                    listItemObject = ObjectUtil.getBoxResult(listItemClassName, m_elementValue);
                } else {
                    setBindObject(listItemObject);
                }
                // Items are appended in the order their nodes assemble, which is the order of
                // their start tags.
                list.add(listItemObject);
                break;
            case ParsedInfoType.MapObject:
                setPropValue (parentBindObject, m_elementName, new Object[]{ m_bindObject });
                break;
            case ParsedInfoType.MapKeyItem:
                // The parent here is the MapObject itself, because mapItem elements create no
                // node; the key is handed over with addKey, and pairing it with a value is left to
                // MapObject.
                mapObject = (MapObject) parent;
                String keyClassName = mapObject.getKeyGenericType();
                Object keyObject = ObjectUtil.getBoxResult(keyClassName, "");
                // 如果项是原子对像
                if (ObjectUtil.checkPrimitiveObject(keyClassName)) {
                    keyObject = ObjectUtil.getBoxResult(keyClassName, m_elementValue);
                } else {
                    setBindObject(keyObject);
                }
                mapObject.addKey(keyObject);
                break;
            case ParsedInfoType.MapValueItem:
                // Same steps as a key, using the map's value type and addValue.
                mapObject = (MapObject) parent;
                String valueClassName = mapObject.getValueGenericType();
                Object valueObject = ObjectUtil.getBoxResult(valueClassName, "");
                // 如果项是原子对像
                if (ObjectUtil.checkPrimitiveObject(valueClassName)) {
                    valueObject = ObjectUtil.getBoxResult(valueClassName, m_elementValue);
                } else {
                    setBindObject(valueObject);
                }
                mapObject.addValue(valueObject);
                break;
        }
    }

    /**
     * 为对象的属性设置值
     * @param obj 对象
     * @param propName 属性名
     * @param propValue 属性值
     * */
    protected void setPropValueFromText (
            final Object obj,
            final String propName,
            final String propValue ) {
        // A missing target, name or text leaves the property unchanged; elements without text
        // reach here with null and are skipped.
        if (obj == null) return;
        if (propName == null || propName.length() == 0) return;
        if (propValue == null) return;
        // 将首字母大写
        String pascalFormat = StringUtil.toPascalCase(propName);
        // 方法名
        String setPropMethodName = new StringBuffer("set").append(pascalFormat).toString();
        // Getter and setter names share the converted property name, e.g. price gives getPrice and
        // setPrice when toPascalCase upper-cases the first letter.
        String getPropMethodName = new StringBuffer("get").append(pascalFormat).toString();
        Method method = null;
        Class cls = obj.getClass();
        Class paramType = null;
        try {
            // Class.getMethod finds only public methods, inherited ones included; the getter is
            // required because its return type selects which setter overload is called.
            Method getter = cls.getMethod(getPropMethodName);
            if (getter == null) {
                return;
            }
            paramType = getter.getReturnType();
            if (paramType == null) {
                return;
            }
            // 查找参数类型与get方法返回类型相同的set方法
            method = cls.getMethod(setPropMethodName, paramType);
        } catch (SecurityException e) {
            FileLogger.error(e);
        } catch (NoSuchMethodException e) {
            // A missing getter or setter is expected for elements that match no property, so it is
            // logged at debug level only and the element is skipped.
            FileLogger.debug ("找不到方法：" + e.getMessage(), null);
        }
        if (method == null) {
            return;
        }
        // 获得所有参数类型
        Class [] paramClasses = method.getParameterTypes();
        if (paramClasses != null && paramClasses.length == 1) {
            Class paramCls = paramClasses[0];
            if (!paramCls.getName().equalsIgnoreCase(paramType.getName())) {
                return;
            }
            // 用文字串值转成实际的对像
            Object [] args = new Object[] { ObjectUtil.getResult(paramCls, propValue) };

            // The text was converted just above by ObjectUtil.getResult into the parameter type;
            // invocation failures, including exceptions thrown inside the setter, are logged and
            // swallowed.
            try {
                method.invoke(obj, args);
            } catch (IllegalArgumentException e) {
                FileLogger.error(e);
            } catch (IllegalAccessException e) {
                FileLogger.error(e);
            } catch (InvocationTargetException e) {
                FileLogger.error(e);
            }
        }
    }

    /**
     * 为对象的属性设置值
     * @param obj 对象
     * @param propName 属性名
     * @param propValueObjects 属性值
     * */
    protected void setPropValue (
            final Object obj,
            final String propName,
            final Object [] propValueObjects ) {
        // Same getter/setter lookup as setPropValueFromText, but the value is already an object
        // and is passed unconverted; a missing method is logged as an error rather than at debug
        // level.
        if (obj == null) return;
        if ((propName == null) || (propName.length() == 0)) return;
        if (propValueObjects == null) return;
        // 将首字母大写
        String pascalFormat = StringUtil.toPascalCase(propName);
        // 方法名
        String setPropMethodName = new StringBuffer ("set").append(pascalFormat).toString();
        String getPropMethodName = new StringBuffer ("get").append(pascalFormat).toString();
        Method method = null;
        Class cls = obj.getClass();
        try {
            Method getter = cls.getMethod(getPropMethodName);
            if (getter == null) {
                return;
            }
            Class paramType = getter.getReturnType();
            if (paramType == null) {
                return;
            }
            // 查找参数类型与get方法返回类型相同的set方法
            method = cls.getMethod(setPropMethodName, new Class [] { paramType });
        } catch (SecurityException e) {
            FileLogger.error(e);
        } catch (NoSuchMethodException e) {
            FileLogger.error(e);
        }
        if (method == null) {
            return;
        }
        // 获得所有参数类型
        Class [] paramClasses = method.getParameterTypes();
        if (paramClasses != null && paramClasses.length == 1) {
            try {
                // propValueObjects is used directly as the argument array, so it must hold exactly
                // one element of the setter's type; a mismatch raises IllegalArgumentException,
                // which is logged.
                method.invoke(obj, propValueObjects);
            } catch (IllegalArgumentException e) {
                FileLogger.error(e);
            } catch (IllegalAccessException e) {
                FileLogger.error(e);
            } catch (InvocationTargetException e) {
                FileLogger.error(e);
            }
        }
    }

}
