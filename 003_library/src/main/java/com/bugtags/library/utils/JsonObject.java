/*
 * Wraps a JSONObject, a JSONArray or null so reads never throw. Typed getters read through
 * asJsonObject, which falls back to a shared empty object. Missing keys, or a value that is not an
 * object, yield the org.json opt defaults: empty string, 0, false, NaN. getObject and getItem
 * re-wrap what they find, so navigation chains keep going past missing nodes, and put only changes
 * object values.
 */
package com.bugtags.library.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonObject {
    private static final JSONObject EMPTY_OBJECT = new JSONObject();
    private static final JSONArray EMPTY_ARRAY = new JSONArray();

    private Object value;

    public static JsonObject create() {
        Map map = new HashMap();
        JsonObject result = JsonObject.wrap(map);
        return result;
    }

    /**
     * Null input or a parse error (stack trace printed) gives a wrapper with a null value. A
     * top-level scalar such as "42" parses but is dropped by wrap, so it is null as well.
     */
    public static JsonObject parse(String str) {
        Object o = null;
        try {
            if (str != null && str.length() >= 0) {
                o = new JSONTokener(str).nextValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JsonObject.wrap(o);
    }

    /**
     * Maps become JSONObject and Collections become JSONArray. Strings, numbers and null leave
     * value null, so getObject("name") on {"name":"a"} is empty and getString should be used for
     * scalars.
     */
    public static JsonObject wrap(Object o) {
        JsonObject obj = new JsonObject();
        if (o instanceof JSONArray || o instanceof JSONObject) {
            obj.value = o;
        }

        if (o instanceof Map) {
            obj.value = new JSONObject((Map) o);
        }

        if (o instanceof Collection) {
            obj.value = new JSONArray((Collection) o);
        }

        return obj;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A missing key, or a non-object value, gives an empty wrapper.
     */
    public JsonObject getObject(String key) {
        Object o = null;
        if (value instanceof JSONObject) {
            o = ((JSONObject) value).opt(key);
        }
        return JsonObject.wrap(o);
    }

    /**
     * An out-of-range index, or a non-array value, gives an empty wrapper.
     */
    public JsonObject getItem(int position) {
        Object o = null;
        if (value instanceof JSONArray) {
            o = ((JSONArray) value).opt(position);
        }
        return JsonObject.wrap(o);
    }

    public String getString(String key) {
        // On an array or null wrapper this returns "" because the fallback object has no keys.
        return this.asJsonObject().optString(key);
    }

    public int getInt(String key) {
        return this.asJsonObject().optInt(key);
    }

    public boolean getBoolean(String key) {
        return this.asJsonObject().optBoolean(key);
    }

    public double getDouble(String key) {
        return this.asJsonObject().optDouble(key);
    }

    public long getLong(String key) {
        return this.asJsonObject().optLong(key);
    }


    public boolean has(String key) {
        return this.asJsonObject().has(key);
    }

    public JSONObject asJsonObject() {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        } else {
            return EMPTY_OBJECT;
        }
    }

    private Object unwrap(Object o) {
        if (o instanceof JsonObject) {
            return ((JsonObject) o).getValue();
        } else {
            return o;
        }
    }

    /**
     * Nested JsonObject arguments are stored as their inner JSON value. A JSONException, such as
     * for a non-finite number, is printed and swallowed, and array or null wrappers ignore the
     * call.
     */
    public void put(String key, Object o) {
        if (value instanceof JSONObject) {
            try {
                ((JSONObject) value).put(key, unwrap(o));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public int length() {
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length();
        } else if (value instanceof JSONObject) {
            return ((JSONObject) value).length();
        }
        // A null value counts as length 0.
        return 0;
    }

    public Iterator keys() {
        return this.asJsonObject().keys();
    }

    /**
     * Compact JSON text, or "" when the value is null.
     */
    public String toString() {
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toString();
        } else if (value instanceof JSONObject) {
            return ((JSONObject) value).toString();
        }
        return "";
    }
}
