/*
 * Builds a parameter map from up to five fields: page, from, type, id and extra.
 */
package app.config;

import java.util.HashMap;
import java.util.Map;

public class StatsParams {

    public static Map<String, String> build(String page, String from, String type, String id, String extra) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "from", from);
        put(params, "type", type);
        put(params, "id", id);
        put(params, "extra", extra);
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        // Null values are left out rather than stored, so a call with only page set returns a
        // one-entry map; empty strings are kept.
        if (value != null) {
            params.put(key, value);
        }
    }
}
