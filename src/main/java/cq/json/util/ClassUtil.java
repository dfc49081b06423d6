/*
 * Maps each of the eight primitive classes to its wrapper class and returns any other class
 * unchanged, matching the wrapper-only checks in StringUtil.str2obj.
 */
package cq.json.util;

/**
 * 类工具
 */
public class ClassUtil {

    /**
     * 基本类型转为包装类型, 其他类型不变
     *
     * @param clazz
     * @return
     */
    public static Class<?> enca(Class<?> clazz) {
        // Identity checks suffice because each primitive has one Class object; for example
        // int.class gives Integer.class, while String.class comes back as is.
        if (clazz == int.class) {
            return Integer.class;
        } else if (clazz == long.class) {
            return Long.class;
        } else if (clazz == short.class) {
            return Short.class;
        } else if (clazz == byte.class) {
            return Byte.class;
        } else if (clazz == double.class) {
            return Double.class;
        } else if (clazz == float.class) {
            return Float.class;
        } else if (clazz == boolean.class) {
            return Boolean.class;
        } else if (clazz == char.class) {
            return Character.class;
        }
        return clazz;
    }
}
