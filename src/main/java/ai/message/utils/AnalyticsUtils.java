/*
 * Each helper takes a Context, an event name and a value, and puts one entry into a new local
 * HashMap: Click, Message and Analyze key it by name, while Event uses its key argument as the map
 * key.
 */
package ai.message.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {

    public static void Click(Context context, String name, String link) {
        Map<String, Object> params = new HashMap<>();
        params.put(name, link);
    }

    public static void Message(Context context, String name, boolean isDetected) {
        Map<String, Object> params = new HashMap<>();
        params.put(name, isDetected);
    }

    public static void Analyze(Context context, String name, boolean success) {
        Map<String, Object> params = new HashMap<>();
        params.put(name, success);
    }

    public static void Event(Context context, String name, String key, boolean success) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, success);
    }
}
