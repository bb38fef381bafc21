package com.melvilin.exchange.util.serialization;

import com.melvilin.exchange.util.StringUtil;
import com.melvilin.exchange.util.logger.FileLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes every item, nulls included, inside its own listItem element.
 */
public class ListXMLSerializer implements Serializer {
  public ListXMLSerializer() {
  }

  static Class integerClass;
  static Class characterClass;
  static Class byteClass;
  static Class shortClass;
  static Class booleanClass;
  static Class longClass;
  static Class doubleClass;
  static Class floatClass;
  static Class stringClass;
  public void serialize(Object object, Writer writer) {
    StringWriter sw = null;
    Serializer ser = null;
    Object val1 = null;
    Class actualTypeCls1 = null;
    List valList = (List)object;
    if (valList == null || valList.isEmpty()) {
      return;
    }
    // the first non-null element decides how every item is written
    for (int i = 0; i < valList.size(); i++) {
      Object obj = valList.get(i);
      if ( ( val1 = obj ) != null) {
        break;
      }
    }
    StringBuffer sb = new StringBuffer();
    // When every item is null there is no element to decide; it is taken as text, each item empty.
    actualTypeCls1 = (val1 == null) ? String.class : val1.getClass();
    for (int i = 0; i < valList.size(); i++) {
      Object obj = valList.get(i);
      sb.append("<listItem>");
      {
        if( actualTypeCls1.getName() == ( integerClass == null?integerClass = classForName("java.lang.Integer"):integerClass ).getName() ||
            actualTypeCls1.getName() == ( characterClass == null?characterClass = classForName("java.lang.Character"):characterClass ).getName() ||
            actualTypeCls1.getName() == ( byteClass == null?byteClass = classForName("java.lang.Byte"):byteClass ).getName() ||
            actualTypeCls1.getName() == ( shortClass == null?shortClass = classForName("java.lang.Short"):shortClass ).getName() ||
            actualTypeCls1.getName() == ( booleanClass == null?booleanClass = classForName("java.lang.Boolean"):booleanClass ).getName() ||
            actualTypeCls1.getName() == ( longClass == null?longClass = classForName("java.lang.Long"):longClass ).getName() ||
            actualTypeCls1.getName() == ( doubleClass == null?doubleClass = classForName("java.lang.Double"):doubleClass ).getName() ||
            actualTypeCls1.getName() == ( floatClass == null?floatClass = classForName("java.lang.Float"):floatClass ).getName()
            ) {
          // A null wrapper item is written as "0".
          sb.append(StringUtil.encode4XML(StringUtil.convertToString(obj,"0")));
        }
        else if (actualTypeCls1.isPrimitive()) {
          ser = new PrimitiveSerializer();
          sw = new StringWriter();
          ser.serialize(obj, sw);
          sb.append(sw.toString());
        }
        else if( actualTypeCls1.getName()== ((stringClass==null?stringClass= classForName("java.lang.String"):stringClass)).getName() ) {
          // A null String item becomes an empty element.
          sb.append(StringUtil.encode4XML(StringUtil.convertToString(obj,"")));
        }
        else {
          sb.append("\r\n");
          sw = new StringWriter();
          ser = new BeanXMLSerializer();
          ser.serialize(obj, sw);
          sb.append(sw.toString());
        }
      }
      sb.append("</listItem>\r\n");
    }
    try {
      writer.write(sb.toString());
    }
    catch (IOException ex) {
      FileLogger.error(ex);
    }
  }

  private static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
