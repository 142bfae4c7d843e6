/*
 * Wraps Gson to turn objects into JSON text and back, into single objects, typed lists or generic
 * maps. All methods are static, and all but fromJsonArray use one Gson built once when the class
 * loads.
 */
package com.auto.lamp.light_running.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    /**
     * HTML escaping is off, so characters such as < > & = are written as they are rather than as
     * unicode escapes.
     */
    private static Gson sGson = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson getInstance() {
        return sGson;
    }

    //将Object转为String
    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    //将String转为Object
    public static <T> T string2Object(String response, Class<T> clazz) {
        // Gson returns null here when response is null or empty.
        return sGson.fromJson(response, clazz);
    }

    //将String转换为指定List对象
    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        List<T> lst = new ArrayList<T>();
        // The input must be a JSON array, since any other top-level value makes getAsJsonArray
        // throw.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (final JsonElement elem : array) {
            lst.add(new Gson().fromJson(elem, clazz));
        }
        return lst;
    }

    //将String转为List<Map<String,T>>对象
    public static <T> List<Map<String, T>> GsonToListMaps(String json) {
        List<Map<String, T>> maps = null;
        if (sGson != null) {
            // T is not known at runtime here, so values come back as Gson's default types; for
            // example, numbers come back as Double and nested objects as maps.
            maps = sGson.fromJson(json, new TypeToken<List<Map<String, T>>>() {
            }.getType());
        }
        return maps;
    }

    //将String转为Map<String,T>对象
    public static <T> Map<String, T> GsonToMaps(String json) {
        Map<String, T> map = null;
        if (sGson != null) {
            map = sGson.fromJson(json, new TypeToken<Map<String, T>>() {
            }.getType());
        }
        return map;
    }

}
