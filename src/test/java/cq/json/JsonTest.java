/*
 * JUnit tests fixing how Json writes objects to text and reads text back, both as an untyped
 * JsonObject/JsonArray tree and bound to classes. Order and Item are fixture beans covering
 * primitives, char, Date, nesting, lists, maps, arrays, null and an enum, and DAY is the shared
 * date. Each test builds input, calls Json, then checks exact output text, tree contents or bound
 * fields. Parsed trees keep scalars as text, while binding converts them to field types.
 * assertMessage checks failures by JsonException message prefix.
 */
package cq.json;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class JsonTest {

    /**
     * Holds only a Date, used to check that a date format reaches nested objects and list
     * elements.
     */
    public static class Item {
        Date at;
    }

    public enum Size { S }

    public static class Order implements Serializable {
        private static final long serialVersionUID = 1L;
        String name;
        char grade;
        int count;
        double price;
        boolean paid;
        Date when;
        Item first;
        List<Object> items;
        Map<String, Object> extra;
        int[] sizes;
        String note;
        Size size;
    }

    /**
     * Midnight on 2 March 2020 in the default time zone, so formatted times are all zeros.
     */
    private static final Date DAY = new GregorianCalendar(2020, Calendar.MARCH, 2).getTime();

    @Test
    public void toJsonWritesNestedValuesWithTheGivenDateFormat() {
        Item item = new Item();
        item.at = DAY;
        Order order = new Order();
        // The quotes, tab and newline must come out escaped in the written text.
        order.name = "\"Ann\"\tB\nC";
        order.grade = 'A';
        order.count = 3;
        order.price = 1.5;
        order.paid = true;
        order.first = item;
        order.items = Collections.singletonList(item);
        order.extra = Collections.singletonMap("k", 1);
        order.sizes = new int[]{1, 2};
        order.when = DAY;
        order.size = Size.S;

        String json = Json.toJson(order, "dd.MM.yyyy");

        // Fields follow declaration order, the char is written as a string, the null note as null
        // and the enum value as {}.
        assertEquals("{\"name\":\"\\\"Ann\\\"\\tB\\nC\",\"grade\":\"A\",\"count\":3,\"price\":1.5,\"paid\":true,"
                + "\"when\":\"02.03.2020\",\"first\":{\"at\":\"02.03.2020\"},\"items\":[{\"at\":\"02.03.2020\"}],"
                + "\"extra\":{\"k\":1},\"sizes\":[1,2],\"note\":null,\"size\":{}}", json);
        // Reading the text back with the same format restores the nested date.
        assertEquals(DAY, Json.parseObject(json, Order.class, "dd.MM.yyyy").first.at);
        // The format does not carry over to the next call.
        assertEquals("{\"at\":\"2020-03-02 00:00:00\"}", Json.toJson(item));
        // Map keys are escaped the same way as string values.
        assertEquals("{\"a\\\"b\":1}", Json.toJson(Collections.singletonMap("a\"b", 1)));
    }

    @Test
    public void parseObjectReadsTheTree() {
        JsonObject obj = Json.parseObject("{\"a\":1,\"b\":\"x\",\"c\":{\"d\":true},\"e\":[2,\"y\"],\"f\":null}");

        // Key order follows the input text.
        assertEquals(Arrays.asList("a", "b", "c", "e", "f"), Arrays.asList(obj.getJsonObject().keySet().toArray()));
        // Tree scalars stay as strings, so 1 reads as "1" and true as "true".
        assertEquals("1", obj.get("a"));
        assertEquals("x", obj.get("b"));
        assertEquals("true", ((JsonObject) obj.get("c")).get("d"));
        assertEquals(Arrays.asList("2", "y"), ((JsonArray) obj.get("e")).getArray());
        // JSON null becomes Java null rather than a marker object.
        assertNull(obj.get("f"));
    }

    @Test
    public void parseArrayReadsTheTree() {
        JsonArray array = Json.parseArray("[1,\"a\",{\"k\":\"v\"},[2,3],null]");

        assertEquals(5, array.size());
        assertEquals("1", array.get(0));
        assertEquals("a", array.get(1));
        assertEquals("v", ((JsonObject) array.get(2)).get("k"));
        // A nested array becomes a JsonArray whose elements are also strings.
        assertEquals(Arrays.asList("2", "3"), ((JsonArray) array.get(3)).getArray());
        assertNull(array.get(4));
    }

    @Test
    public void parseObjectBindsAClass() {
        // The serialVersionUID key matches a static field and binding still succeeds.
        Order order = Json.parseObject("{\"serialVersionUID\":1,\"name\":\"Ann\",\"grade\":\"A\",\"count\":3,\"price\":1.5,\"paid\":true,"
                + "\"when\":\"2020-03-02 00:00:00\",\"first\":{\"at\":\"2020-03-02 00:00:00\"},\"items\":[1,2],"
                + "\"extra\":{\"k\":1},\"sizes\":[1,2],\"note\":null}", Order.class);

        assertEquals("Ann", order.name);
        assertEquals('A', order.grade);
        assertEquals(3, order.count);
        assertEquals(1.5, order.price, 0);
        assertTrue(order.paid);
        assertEquals(DAY, order.when);
        assertEquals(DAY, order.first.at);
        // Untyped List and Map fields receive the tree's string values, while int[] elements are
        // converted to int.
        assertEquals(Arrays.asList("1", "2"), order.items);
        assertEquals(Collections.singletonMap("k", "1"), order.extra);
        assertArrayEquals(new int[]{1, 2}, order.sizes);
        assertNull(order.note);
        // A key absent from the text leaves the field null.
        assertNull(Json.parseObject("{}", Item.class).at);
    }

    @Test
    public void parseArrayBindsAList() {
        // The given date format also applies to list elements bound to Item.
        assertEquals(DAY, Json.parseArray("[{\"at\":\"02.03.2020\"}]", Item.class, "dd.MM.yyyy").get(0).at);
        // A nested array becomes a nested list whose elements are converted to Integer too, and
        // null stays null.
        assertEquals(Arrays.asList(1, Arrays.asList(2, 3), null), Json.parseArray("[1,[2,3],null]", Integer.class));
        assertEquals(Arrays.asList("a", "b"), Json.parseArray("[\"a\",\"b\"]", String.class));
        // An empty array gives an empty list.
        assertEquals(Collections.emptyList(), Json.parseArray("[]", Item.class));
    }

    @Test
    public void errorsEndInJsonException() {
        // The colon after the key is missing.
        assertMessage("json format exception", () -> Json.parseObject("{\"a\"1}"));
        // A bare word that is neither a number nor true/false is rejected.
        assertMessage("json format exception", () -> Json.parseObject("{\"a\":abc}"));
        assertMessage("json format exception", () -> Json.parseArray("[abc]"));
        // An array where an object is expected is rejected.
        assertMessage("json format exception", () -> Json.parseObject("[1]"));
        // A date not in the default pattern fails with the offending text in the message.
        assertMessage("time format error ->2020", () -> Json.parseObject("{\"at\":\"2020\"}", Item.class));
        assertMessage("java.util.Mapis not support", () -> Json.parseArray("[1]", Map.class));
    }

    /**
     * Requires call to throw JsonException whose message starts with start, showing the full
     * message if not.
     */
    private static void assertMessage(String start, ThrowingRunnable call) {
        String message = assertThrows(JsonException.class, call).getMessage();
        assertTrue(message, message.startsWith(start));
    }
}
