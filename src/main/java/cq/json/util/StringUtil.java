/*
 * Helpers for JSON text: noString tells whether a token may be written without quotes, and str2obj
 * converts text to String or a wrapper type, throwing JsonException for any other type.
 */
package cq.json.util;

import cq.json.JsonException;

/**
 * 字符串工具
 */
public class StringUtil {

    /** json数字 */
    private final static String NUMBER = "-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?";

    /**
     * 是否为可不加引号的值, 即json数字或true/false
     *
     * @param s
     * @return
     */
    public static boolean noString(String s) {
        // matches needs the whole string to fit, so "1a" gives false; a null s throws
        // NullPointerException.
        return "true".equals(s) || "false".equals(s) || s.matches(NUMBER);
    }

    /**
     * 字符串转为包装类型的值
     *
     * @param s
     * @param clazz
     * @return
     */
    public static Object str2obj(String s, Class<?> clazz) {
        if (s == null) {
            return null;
        }
        // isAssignableFrom also lets Object and CharSequence receive the text unchanged.
        if (clazz.isAssignableFrom(String.class)) {
            return s;
        } else if (clazz == Integer.class) {
            return Integer.valueOf(s);
        } else if (clazz == Long.class) {
            return Long.valueOf(s);
        } else if (clazz == Short.class) {
            return Short.valueOf(s);
        } else if (clazz == Byte.class) {
            return Byte.valueOf(s);
        } else if (clazz == Double.class) {
            return Double.valueOf(s);
        } else if (clazz == Float.class) {
            return Float.valueOf(s);
        } else if (clazz == Boolean.class) {
            return Boolean.valueOf(s);
        } else if (clazz == Character.class) {
            // Only the first character is kept; an empty string throws
            // StringIndexOutOfBoundsException.
            return s.charAt(0);
        }
        // The class name runs straight into "is", as in "java.util.Mapis not support", which the
        // tests match.
        throw new JsonException(clazz.getName() + "is not support");
    }
}
