package com.melvilin.exchange.util.serialization;

import java.io.Writer;

/**
 * 将一个数串行化成Writer。
 * */
public interface Serializer {

    /**
     * 将object写入Writer
     * @param writer 流输出器
     * @param object 原对像
     * */
    void serialize (
            Object object,
            Writer writer ) ;

}
