/*
 * Keeps parsed key-value pairs in insertion order; a repeated key replaces its value but keeps its
 * first position, and getJsonObject returns the live map.
 */
package cq.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * json对象, 按读取顺序保存键值
 */
public class JsonObject {

    private final LinkedHashMap<String, Object> jsonObject = new LinkedHashMap<>();

    public void add(String key, Object value) {
        jsonObject.put(key, value);
    }

    public Object get(String key) {
        return jsonObject.get(key);
    }

    public Map<String, Object> getJsonObject() {
        return jsonObject;
    }
}
