/*
 * Writes each no-argument get-method result of an object as an XML element named after the
 * property, one per line, with no enclosing root element. Primitive results go through
 * PrimitiveSerializer and strings are XML-encoded. Non-empty lists and maps get a type attribute
 * naming their item types and are handed to ListXMLSerializer and MapXMLSerializer.
 * XMLSerializable values supply their own body, and any other object is written by calling this
 * method again, inside an element whose type attribute names the getter's return class. Null
 * results are left out, and null input or a primitive class writes nothing.
 */
package com.melvilin.exchange.util.serialization;

import com.melvilin.exchange.util.ObjectUtil;
import com.melvilin.exchange.util.StringUtil;
import com.melvilin.exchange.util.logger.FileLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 对象序列化</p>
 */
public class BeanXMLSerializer implements Serializer {
    public BeanXMLSerializer() {
    }

  public void serialize(Object object, Writer writer) {
    if (object == null) {
      return;
    }
    Class cls = object.getClass();
    if (cls.isPrimitive()) {
      return;
    }

    Map methods = ObjectUtil.getInstanceRWPropMethods(object);
    if (methods == null || methods.size() == 0) {
      return;
    }
    StringBuffer sb = new StringBuffer();

    String methodName = null;
    String fieldName = null;
    Object xfield = null;
    Class retCls = null;

    StringWriter sw = null;
    Serializer ser = null;
    List list = null;
    Map map = null;
    Class listMemberType = null;
    Class mapItemKType = null;
    Class mapItemVType = null;
    Object obj = null;
    for (Iterator iter = methods.keySet().iterator(); iter.hasNext(); ) {
      Method method = (Method) iter.next();

      retCls = method.getReturnType();

      methodName = method.getName();
      if (!methodName.startsWith("get") ||
          method.getParameterTypes().length > 0) {
        continue;
      }
      String pascalName = methodName.substring(3);

      if (StringUtil.isUpperCase(pascalName)) {
        fieldName = pascalName;
      }
      else {
        fieldName = StringUtil.toCamelCase(pascalName);
      }

      xfield = ObjectUtil.getMethodResult(object, method, new Object[0]);
      if (xfield == null || retCls.getName() == "java.lang.Void" ||
          retCls.getName() == "void" ) {
        continue;
      }
      // Primitive return values come back boxed from the reflective call and are rendered by
      // PrimitiveSerializer.
      if (retCls.isPrimitive()) {
        ser = new PrimitiveSerializer();
        sw = new StringWriter();
        ser.serialize(xfield, sw);
        sb.append("<").append(fieldName).append(">").append(sw.toString()).
            append("</").append(fieldName).append(">\r\n");
      }
      else if (xfield instanceof String) {
        sb.append("<").append(fieldName).append(">").append(StringUtil.encode4XML(StringUtil.convertToString(xfield,""))).
            append("</").append(fieldName).append(">\r\n");
      }
      else if (xfield instanceof List) {
        list = (List) xfield;
        if( list == null || list.isEmpty() )
            continue;
        // Only the first element names the item type, so a list whose first element is null is
        // left out whole, even if later elements are set.
        obj = list.get(0);
        if( obj == null )
        {
          continue;
        }
        listMemberType = obj.getClass();
        if (listMemberType == null) {
          continue;
        }
        // The type attribute reads java.util.List followed by the encoded class name of the first
        // element between &lt; and &gt;.
        sb.append("<").append(fieldName).append(" type=\"").append(
            List.class.getName()).append("&lt;").append(StringUtil.encode4XML(
            listMemberType.getName()))
            .append("&gt;\">\r\n");
        ser = new ListXMLSerializer();
        sw = new StringWriter();
        ser.serialize(xfield, sw);
        sb.append(sw.toString());
        sb.append("</").append(fieldName).append(">\r\n");
      }
      else if (xfield instanceof Map) {
        map = (Map) xfield;
        if( map == null || map.isEmpty() )
            continue;
        // the last entry decides the key and value types written in the type attribute
        for (Iterator itor = map.keySet().iterator(); itor.hasNext(); ) {
          obj = itor.next();
          mapItemKType = obj != null ? obj.getClass() : null;
          obj = map.get(obj);
          mapItemVType = obj != null ? obj.getClass() : null;
        }
        // A null key or value in the last entry leaves a null type, so the whole map is omitted
        // even when earlier entries are complete.
        if (mapItemKType == null || mapItemVType == null) {
          continue;
        }
        // The angle brackets inside the type attribute are written pre-escaped as &lt; and &gt;.
        sb.append("<").append(fieldName).append(" type=\"").append(Map.class.getName()).append("&lt;").
            append(StringUtil.encode4XML(mapItemKType.getName())).append(",").append(StringUtil.encode4XML(mapItemVType.getName())).append(
            "&gt;\">\r\n");

        ser = new MapXMLSerializer();
        sw = new StringWriter();
        ser.serialize(xfield, sw);
        sb.append(sw.toString());
        sb.append("</").append(fieldName).append(">\r\n");
      }
      else {
          if (xfield instanceof XMLSerializable) {
              // Here the type attribute names the getter's declared return type, not the runtime
              // class of the value as in the list and map cases.
              sb.append("<").append(fieldName).append(" type=\"").
                  append(StringUtil.encode4XML(retCls.getName())).append("\">\r\n");
              sb.append( ( (XMLSerializable) xfield).toXML());
              sb.append("</").append(fieldName).append(">\r\n");
          }
          else{
        sb.append("<").append(fieldName).append(" type=\"").
            append(StringUtil.encode4XML(retCls.getName())).append("\">\r\n");
        sw = new StringWriter();
        // The nested object's properties land as child elements between this element's start and
        // end tags.
        serialize(xfield, sw);
        sb.append(sw.toString());
        sb.append("</").append(fieldName).append(">\r\n");
          }
      }
    }
    try {
      // A bean whose getters all return null writes an empty string.
      writer.write(sb.toString());
    }
    catch (IOException ex) {
      FileLogger.error(ex);
    }
  }
}
