/*
 * Ordered list of parsed values; getArray hands out the live list, so changes through it change
 * this array.
 */
package cq.json;

import java.util.ArrayList;
import java.util.List;

/**
 * json数组
 */
public class JsonArray {

    private final List<Object> array = new ArrayList<>();

    public void add(Object value) {
        array.add(value);
    }

    public Object get(int index) {
        return array.get(index);
    }

    public int size() {
        return array.size();
    }

    public List<Object> getArray() {
        return array;
    }
}
