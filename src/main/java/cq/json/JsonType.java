/*
 * Names the two JSON container kinds: object and array.
 */
package cq.json;

/**
 * json类型
 */
public enum JsonType {
    OBJECT, ARRAY
}
