/*
 * Writes a value as plain text via StringUtil.convertToString, with an empty string as fallback,
 * and reads text back with ObjectUtil.getResult, but only when the requested class is a primitive
 * type such as int.class; for any other class deserialize returns null.
 */
package com.melvilin.exchange.util.serialization;

import com.melvilin.exchange.util.ObjectUtil;
import com.melvilin.exchange.util.StringUtil;
import com.melvilin.exchange.util.logger.FileLogger;

import java.io.IOException;
import java.io.Writer;

/**
 * 基本类型对象的序列化与反序列化器。
 * */
public class PrimitiveSerializer implements Serializer, Deserializer {

    @Override
    public void serialize (
            Object object,
            Writer writer ) {
        try {
            writer.write(StringUtil.convertToString(object, ""));
        } catch (IOException e) {
            FileLogger.error(e);
        }
    }

    @Override
    public Object deserialize (
            String src, Class cls ) {
        if ((cls == null) || !cls.isPrimitive()) return null;
        return ObjectUtil.getResult(cls, src);
    }
}
