/*
 * Round-trips WhiteSignData through JsonUtil. Output keeps "<" and "=" unescaped, and fields
 * absent from the input read back as null. Null input gives null. Arrays and maps parse with
 * numbers as Double, and an object where an array is expected throws IllegalStateException.
 */
package com.auto.lamp.light_running.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.auto.lamp.light_running.ble.WhiteSignData;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class JsonUtilTest {

    @Test
    public void objectsListsAndMapsRoundTrip() {
        WhiteSignData data = new WhiteSignData();
        data.setData("a<b");
        data.setSign("s=1");
        String json = JsonUtil.toJson(data);
        // no HTML escaping
        assertEquals("{\"data\":\"a<b\",\"sign\":\"s=1\"}", json);
        WhiteSignData back = JsonUtil.string2Object(json, WhiteSignData.class);
        assertEquals("s=1", back.getSign());
        assertNull(back.getUtc());
        assertNull(JsonUtil.string2Object(null, WhiteSignData.class));

        List<WhiteSignData> list = JsonUtil.fromJsonArray("[{\"utc\":\"1\"},{\"utc\":\"2\"}]", WhiteSignData.class);
        assertEquals("2", list.get(1).getUtc());

        List<Map<String, Object>> maps = JsonUtil.GsonToListMaps("[{\"n\":1},{\"n\":\"x\"}]");
        // JSON numbers come back as Double, so 1 reads as 1.0; one key may hold a number in one
        // map and a string in another.
        assertEquals(1.0, maps.get(0).get("n"));
        assertEquals("x", maps.get(1).get("n"));
        Map<String, Object> map = JsonUtil.GsonToMaps("{\"k\":[1,2]}");
        assertEquals(2, ((List<?>) map.get("k")).size());
    }

    @Test(expected = IllegalStateException.class)
    public void fromJsonArrayNeedsAnArray() {
        // A single object, not an array, so the parse throws.
        JsonUtil.fromJsonArray("{\"utc\":\"1\"}", WhiteSignData.class);
    }
}
