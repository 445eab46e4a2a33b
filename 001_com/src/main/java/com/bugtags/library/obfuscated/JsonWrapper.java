package com.bugtags.library.obfuscated;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 伪装了JsonObject,JsonArray的接口，同时在获取属性的时候,不会出错，可以在不必知道一个Json的结构的时候安全的使用它的内容
 */
public final class JsonWrapper {

	/**
	 * Shared empty fallbacks; callers must not add to them, or every later empty lookup would see
	 * the entries.
	 */
	private static final JSONArray EMPTY_ARRAY = new JSONArray();

	private static final JSONObject EMPTY_OBJECT = new JSONObject();

	private Object value;

	public static JsonWrapper createEmpty() {
		return wrap(new HashMap<String, String>());
	}

	/**
	 * Invalid or null input yields a wrapper with a null value, never an exception.
	 */
	public static JsonWrapper parse(String json) {
		Object value = null;
		// The length check is always true for a non-null string, so an empty string is passed to
		// the tokener.
		if (json != null && json.length() >= 0) {
			try {
				value = new JSONTokener(json).nextValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wrap(value);
	}

	/**
	 * Only JSON containers, Maps and Collections are kept; any other value, including strings and
	 * numbers, gives an empty wrapper.
	 */
	public static JsonWrapper wrap(Object value) {
		JsonWrapper jw = new JsonWrapper();

		if (value instanceof JSONArray || value instanceof JSONObject) {
			jw.value = value;
		}

		if (value instanceof Map) {
			jw.value = new JSONObject((Map<?, ?>) value);
		}

		if (value instanceof Collection) {
			jw.value = new JSONArray((Collection<?>) value);
		}
		return jw;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Missing keys or non-object values give an empty wrapper, so chained lookups never throw.
	 */
	public JsonWrapper getChild(String key) {
		Object v = null;
		if (value instanceof JSONObject) {
			v = ((JSONObject) value).opt(key);
		}
		return JsonWrapper.wrap(v);
	}

	public JsonWrapper getItem(int index) {
		Object v = null;
		if (value instanceof JSONArray) {
			v = ((JSONArray) value).opt(index);
		}
		return JsonWrapper.wrap(v);
	}

	/**
	 * On a non-object wrapper these return the org.json defaults, such as "" or 0, from the shared
	 * empty object.
	 */
	public String optString(String name) {
		return asJsonObject().optString(name);
	}

	public int optInt(String name) {
		return asJsonObject().optInt(name);
	}

	public boolean optBoolean(String name) {
		return asJsonObject().optBoolean(name);
	}

	public double optDouble(String name) {
		return asJsonObject().optDouble(name);
	}

	public long optLong(String name) {
		return asJsonObject().optLong(name);
	}

	public boolean has(String name) {
		return asJsonObject().has(name);
	}

	public JSONObject asJsonObject() {
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		return EMPTY_OBJECT;
	}

	public int length() {
		if (value instanceof JSONArray) {
			return ((JSONArray) value).length();
		} else if (value instanceof JSONObject) {
			return ((JSONObject) value).length();
		}
		return 0;
	}

	@Override
	public String toString() {
		if (value instanceof JSONArray) {
			return ((JSONArray) value).toString();
		} else if (value instanceof JSONObject) {
			return ((JSONObject) value).toString();
		}
		// Empty string, not "null", when nothing is wrapped.
		return "";
	}

}
