package com.melvilin.exchange.util.serialization;

/**
 * 支持XML序列化的接口。
 * 凡是支持序列化XML的类都应该支持这个接口。
 * */
public interface XMLSerializable {

    /**
     * 序列化XMLContent
     * @return XMLContent文本
     * */
    String toXML () ;

}
