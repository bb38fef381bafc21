/*
 * Records one parsed list with its depth, element name and bound object, reports
 * ParsedInfoType.ListObject, and holds a generic type string that stays null until setGenericType
 * stores one.
 */
package com.melvilin.exchange.util.serialization;

/**
 * Parsed entry for a list.
 */
public class ListObject extends ParsedInfo {
    public ListObject(int depth, String elementName,
                    Object bindObject) {
      super(depth,elementName, bindObject);
    }
    public int getParsedInfoType() {
      return ParsedInfoType.ListObject;
    }

    private String m_genericType = null;
    public String getGenericType() {
      return m_genericType;
    }
    public void setGenericType(String genericType) {
      m_genericType = genericType;
    }
}
