package com.melvilin.exchange.util.serialization;

/**
 * 解析后的信息类型
 * */
public class ParsedInfoType {

    /// 普通对象
    public static final int NormalObject = 0;
    /// 属性
    public static final int Property = 1;
    /// 对象列表
    public static final int ListObject = 2;
    /// 对象列表项
    public static final int ListItem = 3;
    /// 对象映射列表
    public static final int MapObject = 4;
    /// 映射列表键项
    public static final int MapKeyItem = 5;
    /// 映射列表值项
    public static final int MapValueItem = 6;

}
