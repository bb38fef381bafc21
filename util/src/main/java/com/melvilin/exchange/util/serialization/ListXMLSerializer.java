/*
 * Writes each list item as a listItem element on its own line, with no enclosing element;
 * BeanXMLSerializer supplies that element. The class of the first non-null element decides how
 * every item is written. Wrapper values and strings become XML-encoded text, and other objects go
 * through BeanXMLSerializer as child elements. A null or empty list writes nothing.
 */
package com.melvilin.exchange.util.serialization;

import com.melvilin.exchange.util.StringUtil;
import com.melvilin.exchange.util.logger.FileLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class ListXMLSerializer implements Serializer {
  public ListXMLSerializer() {
  }

  public void serialize(Object object, Writer writer) {
    StringWriter sw = null;
    Serializer ser = null;
    Object sampleItem = null;
    Class itemClass = null;
    List valList = (List)object;
    if (valList == null || valList.isEmpty()) {
      return;
    }
    // the first non-null element decides how every item is written
    for (int i = 0; i < valList.size(); i++) {
      Object obj = valList.get(i);
      if ( ( sampleItem = obj ) != null) {
        break;
      }
    }
    StringBuffer sb = new StringBuffer();
    // When every item is null there is no element to decide; it is taken as text, each item empty.
    itemClass = (sampleItem == null) ? String.class : sampleItem.getClass();
    for (int i = 0; i < valList.size(); i++) {
      Object obj = valList.get(i);
      sb.append("<listItem>");
      {
        if( itemClass.getName() == Integer.class.getName() ||
            itemClass.getName() == Character.class.getName() ||
            itemClass.getName() == Byte.class.getName() ||
            itemClass.getName() == Short.class.getName() ||
            itemClass.getName() == Boolean.class.getName() ||
            itemClass.getName() == Long.class.getName() ||
            itemClass.getName() == Double.class.getName() ||
            itemClass.getName() == Float.class.getName()
            ) {
          // Each item is turned into text by StringUtil.convertToString with "0" as the fallback
          // value, then XML-encoded, so a later item of another type is written by its string
          // form.
          sb.append(StringUtil.encode4XML(StringUtil.convertToString(obj,"0")));
        }
        else if (itemClass.isPrimitive()) {
          ser = new PrimitiveSerializer();
          sw = new StringWriter();
          ser.serialize(obj, sw);
          sb.append(sw.toString());
        }
        else if( itemClass.getName()== String.class.getName() ) {
          sb.append(StringUtil.encode4XML(StringUtil.convertToString(obj,"")));
        }
        else {
          // The line break opens the item so that the bean's child elements sit inside it, and a
          // null item here leaves the element empty.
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
}
