/*
 * Writes a list's items as comma-separated JSON-like values, one per line, without the surrounding
 * brackets, which BeanJSONSerializer adds. The class of the first non-null element fixes the form
 * used for every item. Wrapper numbers, characters and booleans are written raw, strings are
 * single-quoted and escaped, and anything else goes through BeanJSONSerializer inside braces. A
 * null or empty list writes nothing.
 */
package com.melvilin.exchange.util.serialization;

import com.melvilin.exchange.util.logger.FileLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

public class ListJSONSerializer implements Serializer {
  public ListJSONSerializer() {
  }
  public void serialize(Object object, Writer writer) {
    StringWriter sw = null;
    Serializer ser = null;
    Object sampleItem = null;
    Class itemClass = null;
    List valList = (List)object;
    if(valList == null || valList.isEmpty()) {
        return;
    }
    else {
      // the first non-null element decides how every item is written
      Iterator iterator = valList.iterator();
      while (iterator.hasNext()) {
        if ( ( sampleItem = iterator.next() ) != null ) {
          break;
        }
      }
      StringBuffer sb = new StringBuffer();
      // A list holding only nulls has no element to decide; it is taken as text, each item null.
      itemClass = (sampleItem == null) ? String.class : sampleItem.getClass();
      Object obj = null;
      int counter = 0;
      String chars = "\r\n";
      for (iterator = valList.iterator(); iterator.hasNext(); ) {
        obj = iterator.next();
        // Mixed lists follow the sample item's class: if it is an Integer, a later String is
        // written bare, and a null item prints as null through StringBuffer.append.
        if( itemClass.getName() == Integer.class.getName() ||
            itemClass.getName() == Character.class.getName() ||
            itemClass.getName() == Byte.class.getName() ||
            itemClass.getName() == Short.class.getName() ||
            itemClass.getName() == Boolean.class.getName() ||
            itemClass.getName() == Long.class.getName() ||
            itemClass.getName() == Double.class.getName() ||
            itemClass.getName() == Float.class.getName()
            ) {
          sb.append(obj);
        }
        else if( itemClass.getName()== String.class.getName() ) {
          // Backslashes are doubled first, then single quotes escaped, as in BeanJSONSerializer. A
          // null item is written as null.
          if (obj == null) {
            sb.append("null");
          }
          else {
            sb.append("'").append(obj.toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'")).append(
                "'");
          }
        }
        else {
          // A null item in a list of beans becomes {} because BeanJSONSerializer writes nothing
          // for null.
          sw = new StringWriter();
          ser = new BeanJSONSerializer();
          ser.serialize(obj, sw);
          sb.append("{").append(sw.toString()).append("}");
        }
        counter++;
        // The comma goes after every item except the last, so three items yield a,\r\nb,\r\nc\r\n.
        sb.append(counter < valList.size()?",":"").append(chars);
      }
      try {
        writer.write(sb.toString());
      }
      catch (IOException ex) {
        FileLogger.error(ex);
      }
    }
  }
}
