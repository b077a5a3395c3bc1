/*
 * Flattens a JSONObject into a map of string values, either unordered in a HashMap or sorted by
 * key in a TreeMap. The sorted variant first builds the unordered map with toMap, then copies it
 * into a TreeMap whose comparator compares keys with String.compareTo.
 */
package com.tortaren.sdk.appcompat.utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AppCompatSortUtil {


    /**
     * 将json对象转化为map
     */
    public static Map<String, String> toMap(JSONObject json) {
        Iterator<String> iterator = json.keys();
        Map<String, String> resultMap = new HashMap<>();
        String key = "";
        while (iterator.hasNext()) {
            key = iterator.next();
            // optString turns each value into its string form, so numbers and nested objects
            // become text. An empty JSON object gives an empty map.
            resultMap.put(key, json.optString(key));
        }
        return resultMap;
    }

    /**
     * 按key递增排序
     */
    public static Map<String, String> AscendingOrder(JSONObject json) {
        Map<String, String> tempMap = AppCompatSortUtil.toMap(json);
        Map<String, String> treeMap = new TreeMap<String, String>(new MapKeyComparator());
        if (tempMap.isEmpty() == false) {
            treeMap.putAll(tempMap);
        }
        return treeMap;
    }


    private static class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String key1, String key2) {
            // Plain lexicographic order by UTF-16 code unit, so "B" sorts before "a" and "10"
            // sorts before "9".
            return key1.compareTo(key2);
        }
    }
}
