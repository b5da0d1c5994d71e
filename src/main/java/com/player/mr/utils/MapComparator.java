/*
 * Compares string maps by the String under one key, reversing the order when the order text is
 * "dsc" in any letter case; every other order text gives ascending order.
 */
package com.player.mr.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders maps by the text under one key: ascending, or descending for "dsc".
 */
public class MapComparator implements Comparator<Map<String, String>> {
    private final String key;
    private final String order;

    public MapComparator(String key, String order) {
        this.key = key;
        this.order = order;
    }

    @Override
    public int compare(Map<String, String> first, Map<String, String> second) {
        String firstValue = first.get(key);
        String secondValue = second.get(key);
        // Comparison is lexicographic, so "10" sorts before "9"; a map without the key yields null
        // here, and compareTo then throws NullPointerException.
        if (order.equalsIgnoreCase("dsc")) {
            return secondValue.compareTo(firstValue);
        }
        return firstValue.compareTo(secondValue);
    }
}
