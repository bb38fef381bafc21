/*
 * Writes an object's readable properties to a writer as comma-separated name:value pairs in a
 * JSON-like form, without outer braces and with single-quoted strings. The keys of the map from
 * ObjectUtil.getInstanceRWPropMethods are Method objects, and only no-argument get-methods with a
 * non-null result are written, each value shaped by its type. Non-empty lists and maps go to
 * ListJSONSerializer and MapJSONSerializer inside brackets, and other nested objects come back
 * through this method inside braces. Null input, a primitive class or a bean with no such methods
 * writes nothing.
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

public class BeanJSONSerializer implements Serializer {
    public BeanJSONSerializer() {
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

    List list = null;
    Map map = null;
    StringWriter sw = null;
    Serializer ser = null;
    String chars = "\r\n";
    Method method = null;
    for (Iterator iter = methods.keySet().iterator(); iter.hasNext(); ) {
        method = (Method)iter.next();

      retCls = method.getReturnType();

      methodName = method.getName();
      if (!methodName.startsWith("get") ||
          method.getParameterTypes().length > 0) {
        continue;
      }
      // The property name is the method name after "get"; names that StringUtil.isUpperCase
      // accepts keep that casing, and the others go through StringUtil.toCamelCase.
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
      if (retCls.isPrimitive()) {
        sb.append(fieldName).append(":").append(xfield);
      }
      else if (xfield instanceof String) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: it's becomes 'it\'s'.
        sb.append(fieldName).append(":'").append( ( (String) xfield).replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'" ) ).append("'");
      }
      else if (xfield instanceof List) {
          list = (List)xfield;
          // An empty list is left out entirely, name included, and an empty map below is treated
          // the same way.
          if( list == null || list.isEmpty() )
              continue;
        sb.append(fieldName).append(":[").append(chars);
        ser = new ListJSONSerializer();
        sw = new StringWriter();
        ser.serialize(xfield, sw);
        sb.append(sw.toString());
        sb.append("]");
      }
      else if (xfield instanceof Map) {
          map = (Map)xfield;
          if( map == null || map.isEmpty() )
              continue;
        sb.append(fieldName).append(":[").append(chars);
        ser = new MapJSONSerializer();
        sw = new StringWriter();
        ser.serialize(xfield, sw);
        sb.append(sw.toString());
        sb.append("]");
      }
      else {
          if (xfield instanceof JSONSerializable) {
              sb.append(fieldName).append( ( (JSONSerializable) xfield).toJSON() );
          }
          else{
              sb.append(fieldName).append(":{").append(chars);
              sw = new StringWriter();
              serialize(xfield, sw);
              sb.append(sw.toString());
              sb.append("}");
          }
      }
      sb.append(",").append(chars);
    }
    try {
      // drop the trailing ",\r\n" separator
      if (sb.length() > 0) {
        // For "x:1,\r\nb:'s',\r\n" the last three characters are removed and the line break is put
        // back, leaving "x:1,\r\nb:'s'\r\n".
        sb.delete(sb.length() - 3, sb.length()).append(chars);
      }
      writer.write(sb.toString());
    }
    catch (IOException ex) {
      FileLogger.error(ex);
    }

  }
}
