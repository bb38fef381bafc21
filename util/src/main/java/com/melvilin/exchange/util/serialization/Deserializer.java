/*
 * Declares turning text back into an object of a requested class.
 */
package com.melvilin.exchange.util.serialization;

public interface Deserializer {
    public Object deserialize(String text, Class type);
}
