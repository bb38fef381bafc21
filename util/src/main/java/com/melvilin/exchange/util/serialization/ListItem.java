/*
 * Records one parsed list item with its depth, element name and bound object, and reports its type
 * as ParsedInfoType.ListItem.
 */
package com.melvilin.exchange.util.serialization;

/**
 * Parsed entry for one list item.
 */
public class ListItem extends ParsedInfo {
    public ListItem(int depth, String elementName,
                    Object bindObject) {
      super(depth,elementName, bindObject);
    }
    public int getParsedInfoType() {
      return ParsedInfoType.ListItem;
    }
}
