/*
 * Lets an object supply its own JSON text for BeanJSONSerializer.
 */
package com.melvilin.exchange.util.serialization;

public interface JSONSerializable {
    String toJSON();
}
