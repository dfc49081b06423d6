/*
 * Converts Java objects to JSON text and JSON text back to Java objects, using reflection for both
 * directions. Writing picks a form from the runtime type: array, collection, map, or else the
 * object's own fields. Each container is built by splicing, which adds the brackets and drops the
 * comma that every entry appends. Reading has two stages: the text is first cut into JsonObject
 * and JsonArray trees whose leaves are raw strings, and those trees are then mapped onto a target
 * class, with scalars converted by StringUtil.str2obj. The date pattern lives in static fields
 * that the three entry points taking a date format reset before any date is written or read.
 */
package cq.json;

import cq.json.util.ClassUtil;
import cq.json.util.StringUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Json-简单Java转换为Json格式并且转换为Java对象
 */
public class Json {

    /** json类型 */
    private final static JsonType OBJECT = JsonType.OBJECT;
    private final static JsonType ARRAY = JsonType.ARRAY;

    /**
     * Callback that appends entries to the builder it is given; splicing ignores the returned
     * string and uses only what was appended.
     */
    interface Splicing {
        String doSplicing(StringBuilder sb);
    }

    /** json格式 */
    private final static char OBJECT_START = '{';
    private final static char OBJECT_END = '}';
    private final static char ARRAY_START = '[';
    private final static char ARRAY_END = ']';

    /** 默认时间格式 */
    private final static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 标记 */
    private final static String NULL_STRING = "null";
    private final static String EMPTY_STRING = "";
    private final static String SPACE = " ";
    private final static String COLON = ":";
    private final static String MARK = "\"";
    private final static String COMMA = ",";
    private final static String JSON_OBJECT = "{}";
    private final static String JSON_ARRAY = "[]";
    private final static String GET = "get";
    private final static String IS = "is";


    /** 字符转义 */
    private final static String[] ESCAPE_CHARACTER = {"\\\\", "\\n", "\\t", "\\r", "\\f", "\""};
    /**
     * Replacement strings for String.replaceAll, where a doubled backslash stands for one literal
     * backslash; paired by index with the patterns above, so a backslash becomes two backslashes,
     * a newline becomes backslash-n, and a double quote becomes backslash-quote.
     */
    private final static String[] SHOW_CHARACTER = {"\\\\\\\\", "\\\\n", "\\\\t", "\\\\r", "\\\\f", "\\\\\""};

    /** 封装时间格式 */
    private static String DATE_FORMAT;
    /**
     * The write pattern with every space removed, used only when reading dates; the default
     * becomes "yyyy-MM-ddHH:mm:ss", so date text being parsed must not contain that space.
     */
    private static String DATE_PARSE_FORMAT;

    /**
     * 将对象转为json字符串
     *
     * @param obj
     * @param dateFormat
     * @return
     */
    public static String toJson(Object obj, String... dateFormat) {
        // The pattern is reset on each call; nested values re-enter here with the current pattern,
        // so the pattern chosen at the top holds for the whole tree.
        initDateFormat(dateFormat);
        // Only a top-level null gives an empty string; a null inside a container or field is
        // written as null.
        if (null == obj) {
            return EMPTY_STRING;
        }
        // The order of checks decides how a type matching several of them is written: a class that
        // is both a Collection and a Map comes out as an array.
        if (isArray(obj)) {
            return array2Json(obj);
        }
        if (isCollection(obj)) {
            return collection2Json(obj);
        }
        if (isMap(obj)) {
            return map2Json(obj);
        }
        return pojo2Json(obj);
    }

    /**
     * 将json转为Java对象
     *
     * @param json 字符串
     * @param clazz 类
     * @param dateFormat 时间格式
     * @param <T>
     * @return
     */
    public static <T> T parseObject(String json, Class<T> clazz, String... dateFormat) {
        initDateFormat(dateFormat);
        // Text is first parsed into a JsonObject tree and only then mapped onto the class, so date
        // fields are read with the pattern set just above.
        return parseObject(parseObject(json), clazz);
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz, String... dateFormat) {
        initDateFormat(dateFormat);
        return parseArray(parseArray(json), clazz);
    }

    /**
     * 初始化时间格式
     *
     * @param dateFormat
     */
    private static void initDateFormat(String... dateFormat) {
        // Only the first extra argument is used; with none, the default pattern applies.
        if (dateFormat.length > 0) {
            DATE_FORMAT = dateFormat[0];
        } else {
            DATE_FORMAT = DEFAULT_DATE_FORMAT;
        }
        DATE_PARSE_FORMAT = DATE_FORMAT.replaceAll(SPACE, EMPTY_STRING);
    }

    /**
     * 将pojo类转为json字符串
     *
     * @param obj
     * @return
     */
    private static String pojo2Json(Object obj) {
        Class<?> clazz = obj.getClass();
        // Only instance fields declared on this class are written; static and inherited ones are
        // not, so an enum constant or serialVersionUID is not written.
        Field[] fields = clazz.getDeclaredFields();
        return splicing(OBJECT, (StringBuilder sb) -> {
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // setAccessible lets private fields be read; an IllegalAccessException is printed
                // and that field is written as null instead of stopping the conversion.
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(obj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    value = null;
                }
                commonSplicingWay(sb, field.getName(), value);
            }
            return sb.toString();
        });
    }

    /**
     * 将map转为字符串
     *
     * @param obj
     * @return
     */
    private static String map2Json(Object obj) {
        return splicing(OBJECT, (StringBuilder sb) -> {
            Map<?, ?> map = (Map<?, ?>) obj;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys of any type are written through their string form, so a null key becomes
                // the quoted text "null".
                commonSplicingWay(sb, entry.getKey(), entry.getValue());
            }
            return sb.toString();
        });
    }

    /**
     * 将数组转为json
     *
     * @param obj
     * @return
     */
    private static String array2Json(Object obj) {
        // Length and elements are read through reflection so primitive arrays such as int[] work
        // too; Array.get boxes each element.
        int length = Array.getLength(obj);
        return splicing(ARRAY, (StringBuilder sb) -> {
            for (int i = 0; i < length; i++) {
                commonSplicingWay(sb, Array.get(obj, i));
            }
            return sb.toString();
        });
    }

    /**
     * 将集合转为json
     *
     * @param obj
     * @return
     */
    private static String collection2Json(Object obj) {
        return splicing(ARRAY, (StringBuilder sb) -> {
            Collection<?> collection = (Collection<?>) obj;
            for (Object temp : collection) {
                commonSplicingWay(sb, temp);
            }
            return sb.toString();
        });
    }

    /**
     * toJson常用的拼接方式
     *
     * @param sb
     * @param key
     * @param value
     */
    private static void commonSplicingWay(StringBuilder sb, Object key, Object value) {
        // The key is converted with its string form, escaped and quoted.
        sb.append(MARK).append(escape(EMPTY_STRING + key)).append(MARK).append(COLON);
        commonSplicingWay(sb, value);
    }

    /**
     * toJson常用的拼接方式
     *
     * @param sb
     * @param obj
     */
    private static void commonSplicingWay(StringBuilder sb, Object obj) {
        if (obj == null) {
            sb.append(NULL_STRING);
        } else if (isString(obj) || isCharacter(obj)) {
            sb.append(MARK).append(escape(EMPTY_STRING + obj)).append(MARK);
        } else if (isPrimitive(obj)) {
            sb.append(obj);
        } else if (isDate(obj)) {
            // A new SimpleDateFormat is built for each date with the pattern currently held in
            // DATE_FORMAT.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            sb.append(MARK).append(sdf.format(obj)).append(MARK);
        } else {
            // Nested arrays, collections, maps and objects go back through toJson and are spliced
            // in as they come back.
            sb.append(toJson(obj, DATE_FORMAT));
        }
        // Every value is followed by a comma, including the last one; splicing removes that final
        // comma.
        sb.append(COMMA);
    }

    /**
     * 移除json格式的最后的' , '
     *
     * @param sb
     */
    private static void removeLast(StringBuilder sb) {
        // With only the opening bracket present there are no entries and nothing is removed, so an
        // empty container gives "{}" or "[]"; otherwise the last character is the trailing comma,
        // e.g. "[1,2," becomes "[1,2".
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
    }

    /**
     * 是否为map
     *
     * @param obj
     * @return
     */
    private static boolean isMap(Object obj) {
        return obj instanceof Map;
    }

    /**
     * 是否为集合
     *
     * @param obj
     * @return
     */
    private static boolean isCollection(Object obj) {
        return obj instanceof Collection;
    }

    /**
     * 是否为数组
     *
     * @param obj
     * @return
     */
    private static boolean isArray(Object obj) {
        if (obj != null) {
            return obj.getClass().isArray();
        }
        return false;
    }

    /**
     * 是否为日期类型
     *
     * @param obj
     * @return
     */
    private static boolean isDate(Object obj) {
        return obj instanceof Date;
    }

    /**
     * 是否为字符串类型
     *
     * @param obj
     * @return
     */
    private static boolean isString(Object obj) {
        return obj instanceof String;
    }

    /**
     * 是否为基本类型或基本类型的包装类型
     *
     * @param obj
     * @return
     */
    private static boolean isPrimitive(Object obj) {
        // Evaluated as (non-null Number) or Boolean, so every Number subclass, BigDecimal
        // included, counts here.
        return obj != null && Number.class.isAssignableFrom(obj.getClass()) || obj instanceof Boolean;
    }

    /**
     * 是否为字符
     *
     * @param obj
     * @return
     */
    private static boolean isCharacter(Object obj) {
        return obj instanceof Character;
    }

    private static String splicing(JsonType type, Splicing sp) {
        // Any type other than OBJECT gets square brackets.
        char start = type == OBJECT ? OBJECT_START : ARRAY_START;
        char end = type == OBJECT ? OBJECT_END : ARRAY_END;
        StringBuilder sb = new StringBuilder();
        sb.append(start);
        sp.doSplicing(sb);
        removeLast(sb);
        sb.append(end);
        return sb.toString();
    }

    /**
     * 获取json类型
     *
     * @param json
     * @return
     */
    private static JsonType getType(String json) {
        // Needs a non-empty string, as charAt(0) throws on "". Only text that begins with '{' and
        // ends with '}' is OBJECT; everything else, even text with no brackets, counts as ARRAY.
        String begin = json.charAt(0) + EMPTY_STRING;
        String end = json.charAt(json.length() - 1) + EMPTY_STRING;
        return JSON_OBJECT.equals(begin + end) ? OBJECT : ARRAY;
    }

    /**
     * 解析json对象为JSONObject
     *
     * @param json
     * @return
     */
    public static JsonObject parseObject(String json) {
        JsonObject obj = new JsonObject();
        if (getType(json) == OBJECT) {
            // "{}" gives null rather than an empty JsonObject; the class mapper treats that null
            // as an object with no keys.
            if (JSON_OBJECT.equals(json)) {
                return null;
            }
            // Braces are stripped and `,"` appended so the last entry ends like every other: a
            // string value ends at `",`, other values at `,`, and a lone leftover `"` ends the
            // loop. Example: {"n":5} becomes "n":5," and after that entry only `"` remains.
            json = json.substring(1, json.length() - 1) + COMMA + MARK;
            try {
                while (true) {
                    if (json.length() == 0 || (json.length() == 1 && json.equals(MARK))) {
                        break;
                    }
                    char first = json.charAt(0);
                    if (first != MARK.charAt(0)) {
                        jsonFormatException(json);
                    }
                    int keyEnd = json.indexOf(MARK, 1);
                    // keyEnd below 2 means the closing quote is missing (-1) or the key is empty.
                    if (keyEnd < 2) {
                        jsonFormatException(json);
                    }
                    // Keys are taken as written between the quotes, with no unescaping, and the
                    // colon must follow the closing quote directly, so whitespace around it is
                    // rejected.
                    String key = json.substring(1, keyEnd);
                    char afterKey = json.charAt(keyEnd + 1);
                    if (afterKey != COLON.charAt(0)) {
                        jsonFormatException(json);
                    }
                    char valueFirst = json.charAt(keyEnd + 2);
                    Object value;
                    if (valueFirst == MARK.charAt(0)) {
                        //str类型
                        int valueEnd = json.indexOf(MARK + COMMA, keyEnd + 3);
                        value = json.substring(keyEnd + 3, valueEnd);
                        json = json.substring(valueEnd + 2);
                    } else if (valueFirst == OBJECT_START) {
                        // getRightIndex finds the matching brace and the nested text is parsed
                        // recursively; +2 skips the closing brace and the comma that must follow
                        // it.
                        int valueEnd = getRightIndex(keyEnd + 2, json, OBJECT_START, OBJECT_END);
                        value = parseObject(json.substring(keyEnd + 2, valueEnd + 1));
                        json = json.substring(valueEnd + 2);
                    } else if (valueFirst == ARRAY_START) {
                        int valueEnd = getRightIndex(keyEnd + 2, json, ARRAY_START, ARRAY_END);
                        value = parseArray(json.substring(keyEnd + 2, valueEnd + 1));
                        json = json.substring(valueEnd + 2);
                    } else {
                        //基本类型
                        int valueEnd = json.indexOf(COMMA, keyEnd + 3);
                        String rawValue = json.substring(keyEnd + 2, valueEnd);
                        // "null" in any letter case becomes a null value; any other text must pass
                        // StringUtil.noString.
                        if (rawValue.equalsIgnoreCase(NULL_STRING)) {
                            value = null;
                        } else {
                            if (!StringUtil.noString(rawValue)) {
                                jsonFormatException(rawValue);
                            }
                            value = rawValue;
                        }
                        json = json.substring(valueEnd + 1);
                    }
                    obj.add(key, value);
                }
            } catch (Exception e) {
                // Any exception from malformed text, such as an index out of range on truncated
                // input, is rethrown as a JsonException holding the remaining unparsed text and
                // the cause.
                jsonFormatException(json, e);
            }
        } else {
            jsonFormatException(json);
        }
        return obj;
    }

    /**
     * 获取对称下标
     *
     * @param start
     * @param str
     * @param left
     * @param right
     * @return
     */
    private static int getRightIndex(int start, String str, char left, char right) {
        // Both cursors start on the opening bracket; each round moves l to the next opening and r
        // to the next closing bracket, and while an opening comes before that closing, another
        // level is open. Trace on {a{}b{}}: (2,3), then (5,6), then l is -1 and r is 7, which is
        // returned. Brackets inside quoted text are counted too, and -1 comes back if no closing
        // bracket is found.
        int r = start;
        int l = start;
        while (l <= r && l >= 0) {
            l = str.indexOf(left, l + 1);
            r = str.indexOf(right, r + 1);
        }
        return r;
    }

    /**
     * 解析json数组为JSONArray集合
     *
     * @param json json字符串
     * @return
     */
    public static JsonArray parseArray(String json) {
        JsonArray jsonArray = new JsonArray();
        if (getType(json) == ARRAY) {
            // "[]" gives null, which the list mapper turns into an empty list.
            if (JSON_ARRAY.equals(json)) {
                return null;
            }
            // A comma is appended so the last element ends like the others. Example: [1,"a"]
            // becomes 1,"a", so 1 is read up to its comma, "a" up to `",`, and then the text is
            // empty.
            json = json.substring(1, json.length() - 1) + COMMA;
            try {
                while (json.length() != 0) {
                    char first = json.charAt(0);
                    if (first == OBJECT_START) {
                        // Nested elements are matched from position 0; end + 2 skips the closing
                        // bracket and its comma.
                        int end = getRightIndex(0, json, OBJECT_START, OBJECT_END);
                        jsonArray.add(parseObject(json.substring(0, end + 1)));
                        json = json.substring(end + 2);
                    } else if (first == ARRAY_START) {
                        int end = getRightIndex(0, json, ARRAY_START, ARRAY_END);
                        jsonArray.add(parseArray(json.substring(0, end + 1)));
                        json = json.substring(end + 2);
                    } else if (first == MARK.charAt(0)) {
                        //str类型
                        int end = json.indexOf(MARK + COMMA);
                        jsonArray.add(json.substring(1, end));
                        json = json.substring(end + 2);
                    } else {
                        //基本类型
                        int end = json.indexOf(COMMA);
                        String item = json.substring(0, end);
                        if (item.equalsIgnoreCase(NULL_STRING)) {
                            jsonArray.add(null);
                        } else {
                            if (!StringUtil.noString(item)) {
                                jsonFormatException(item);
                            }
                            jsonArray.add(item);
                        }
                        json = json.substring(end + 1);
                    }
                }
            } catch (Exception e) {
                // Unlike the object parser, the cause is not attached here; only the remaining
                // text is reported.
                jsonFormatException(json);
            }
        } else {
            jsonFormatException(json);
        }
        return jsonArray;
    }

    /**
     * json抛出格式异常
     *
     * @param s
     * @param e
     */
    private static void jsonFormatException(String s, Exception e) {
        throw new JsonException("json format exception, error in this string ->" + s, e);
    }

    /**
     * json抛出格式异常
     *
     * @param s
     */
    private static void jsonFormatException(String s) {
        throw new JsonException("json format exception, error in this string ->" + s);
    }

    /**
     * 处理异常
     *
     * @param e
     */
    private static void exception(Exception e) {
        // Wraps a reflection failure as a JsonException, keeping it as the cause.
        throw new JsonException(e);
    }

    /**
     * 解析JSONObject为JavaBean
     *
     * @param jsonObject
     * @param clazz
     * @param <T>
     * @return
     */
    private static <T> T parseObject(JsonObject jsonObject, Class<T> clazz) {
        T t = null;
        try {
            // Needs a no-argument constructor that newInstance can call; a failure there becomes a
            // JsonException.
            t = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            exception(e);
        }
        // Only non-static fields declared on clazz itself are filled, each looked up by its name;
        // a missing key or null value leaves the field as the constructor set it.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            String key = field.getName();
            Class<?> type = field.getType();
            // An empty object "{}" is parsed as null and leaves every field as constructed.
            Object value =  jsonObject == null ? null : jsonObject.get(key);
            if (value != null) {
                // A date value must be a String and is read with the space-free pattern;
                // unparsable text raises a JsonException carrying that text.
                if (Date.class.isAssignableFrom(type)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_PARSE_FORMAT);
                    try {
                        value = sdf.parse((String) value);
                    } catch (ParseException e) {
                        throw new JsonException("time format error ->" + value);
                    }
                } else if (Collection.class.isAssignableFrom(type) && value instanceof JsonArray) {
                    // Collection and Map fields receive the parsed containers as they are:
                    // elements stay raw strings, JsonObject or JsonArray and are not converted to
                    // the field's generic element type.
                    value = parseCollection((JsonArray) value);
                } else if (Map.class.isAssignableFrom(type) && value instanceof JsonObject) {
                    value = parseMap((JsonObject) value);
                } else if (type.isArray() && value instanceof JsonArray) {
                    value = parsePrimitiveArray((JsonArray) value, type);
                } else if (value instanceof JsonObject) {
                    // A nested object is mapped recursively onto the field's declared type.
                    value = parseObject((JsonObject) value, type);
                } else if (value instanceof JsonArray) {
                    value = parseArray((JsonArray) value, type);
                } else {
                    // Remaining scalars are converted by StringUtil.str2obj to the class that
                    // ClassUtil.enca gives for the field type.
                    value = StringUtil.str2obj((String) value, ClassUtil.enca(type));
                }
                try {
                    field.set(t, value);
                } catch (IllegalAccessException e) {
                    throw new JsonException(field.getName() + "cannot set " + value);
                }
            }
        }

        return t;
    }

    /**
     * 解析JSONArray为Collection
     *
     * @param jsonArray
     * @return
     */
    private static Collection<?> parseCollection(JsonArray jsonArray) {
        return jsonArray.getArray();
    }

    /**
     * 解析JSONObject为Map
     *
     * @param jsonObject
     * @return
     */
    private static Map<?, ?> parseMap(JsonObject jsonObject) {
        return jsonObject.getJsonObject();
    }

    /**
     * 解析JSONArray为Java数组类型
     *
     * @param jsonArray
     * @param clazz
     * @param <T>
     * @return
     */
    private static <T> T parsePrimitiveArray(JsonArray jsonArray, Class<T> clazz) {
        int length = jsonArray.size();
        Class<?> type = clazz.getComponentType();
        // The new array has the component type and the JsonArray's size. String elements are
        // converted, objects are mapped, and nested arrays are built only when the component is
        // itself an array; a null or any other element leaves the default, such as 0 in an int[].
        Object array = Array.newInstance(type, length);
        for (int i = 0; i < length; i++) {
            Object value = jsonArray.get(i);
            if (value instanceof String) {
                Array.set(array, i, StringUtil.str2obj((String) value, ClassUtil.enca(type)));
            } else if (value instanceof JsonObject) {
                Array.set(array, i, parseObject((JsonObject) value, type));
            } else if (type.isArray() && value instanceof JsonArray) {
                Array.set(array, i, parsePrimitiveArray((JsonArray) value, type));
            }
        }
        return (T) array;
    }

    /**
     * 解析JSONArray为List集合
     *
     * @param jsonArray
     * @param clazz
     * @param <T>
     * @return
     */
    private static <T> List<T> parseArray(JsonArray jsonArray, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // The element class may not be a Map or Collection; this check runs before the null case,
        // so even "[]" is rejected for them.
        if (Map.class.isAssignableFrom(clazz) || Collection.class.isAssignableFrom(clazz)) {
            throw new JsonException(clazz.getName() + "is not support");
        }
        // An empty array "[]" is parsed as null and gives an empty list.
        if (jsonArray == null) {
            return list;
        }
        for (Object obj : jsonArray.getArray()) {
            if (obj instanceof JsonObject) {
                list.add(parseObject((JsonObject) obj, clazz));
            } else if (obj instanceof JsonArray) {
                // A nested array becomes a nested list mapped to the same clazz, stored through an
                // unchecked cast.
                list.add((T) parseArray((JsonArray) obj, clazz));
            } else {
                list.add((T) StringUtil.str2obj((String) obj, ClassUtil.enca(clazz)));
            }
        }
        return list;
    }

    /**
     * 字符转义
     *
     * @param s
     * @return
     */
    private static String escape(String s) {
        // The backslash pattern runs first so the backslashes added for newline, tab, return, form
        // feed and quote are not doubled again; e.g. a"b becomes a\"b, not a\\"b.
        for (int i = 0; i < ESCAPE_CHARACTER.length; i++) {
            s = s.replaceAll(ESCAPE_CHARACTER[i], SHOW_CHARACTER[i]);
        }
        return s;
    }


}
