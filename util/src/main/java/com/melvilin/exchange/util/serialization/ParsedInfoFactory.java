package com.melvilin.exchange.util.serialization;

/**
 * 按ParsedInfoType生成对应的ParsedInfo。
 * @see ParsedInfoType
 */
public class ParsedInfoFactory {
    /**
     * This class has static use only, so it has no instances.
     */
    private ParsedInfoFactory() {
    }

    public static ParsedInfo getParsedInfo(int type, int depth, String name, Object bindObject) {
        switch (type) {
            case ParsedInfoType.NormalObject:
                return new NormalObject(depth, name, bindObject);
            case ParsedInfoType.Property:
                return new Property(depth, name, bindObject);
            case ParsedInfoType.ListObject:
                return new ListObject(depth, name, bindObject);
            case ParsedInfoType.ListItem:
                return new ListItem(depth, name, bindObject);
            case ParsedInfoType.MapObject:
                return new MapObject(depth, name, bindObject);
            case ParsedInfoType.MapKeyItem:
                return new MapKeyItem(depth, name, bindObject);
            case ParsedInfoType.MapValueItem:
                return new MapValueItem(depth, name, bindObject);
            default:
                // An unknown type gives null, so callers must check for it before linking or
                // pushing the result.
                return null;
        }
    }
}
