/*
 * Wraps an org.json JSONObject or JSONArray so callers can read nested values without null checks
 * or caught exceptions. parse and wrap build an instance: a Map becomes a JSONObject, a Collection
 * becomes a JSONArray, and anything else leaves the value null. child and childAt step one level
 * down and rewrap the result, so a missing or mismatched node becomes an empty wrapper instead of
 * null. The typed getters read through asJsonObject or asJsonArray, which fall back to shared
 * empty instances, so a lookup on the wrong kind returns the org.json opt defaults.
 */
package com.bugtags.library.obfuscated;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON object/array representation to facilitate parsing.
 */
public final class JsonWrapper {

	/**
	 * Shared fallbacks that asJsonArray and asJsonObject return when the wrapped value is of the
	 * other kind or null.
	 */
	private static final JSONArray EMPTY_ARRAY = new JSONArray();
	private static final JSONObject EMPTY_OBJECT = new JSONObject();

	private Object value; // JSONObject, JSONArray, or null

	public static JsonWrapper empty() {
		return wrap(new HashMap<String, Object>());
	}

	/**
	 * A parse failure is caught and printed, which leaves root null, so the caller gets an empty
	 * wrapper rather than an exception. If nextValue yields a top-level string or number, wrap
	 * drops it as well.
	 */
	public static JsonWrapper parse(String raw) {
		Object root = null;
		if (raw != null && raw.length() >= 0) {
			try {
				JSONTokener parser = new JSONTokener(raw);
				root = parser.nextValue();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
		return wrap(root);
	}

	/**
	 * The three checks are independent ifs. A value that is not a JSON type, a Map or a
	 * Collection, including null, leaves value null.
	 */
	public static JsonWrapper wrap(Object object) {
		JsonWrapper wrapper = new JsonWrapper();
		if (object instanceof JSONArray || object instanceof JSONObject) {
			wrapper.value = object;
		}
		if (object instanceof Map) {
			wrapper.value = new JSONObject((Map<?, ?>)object);
		}
		if (object instanceof Collection) {
			wrapper.value = new JSONArray((Collection<?>)object);
		}
		return wrapper;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * On an array or null value the result wraps null. A child holding a plain string or number
	 * also ends up as an empty wrapper, so such values are read with optString and the other typed
	 * getters.
	 */
	public JsonWrapper child(String name) {
		Object child = null;
		if (value instanceof JSONObject) {
			child = ((JSONObject) value).opt(name);
		}
		return wrap(child);
	}

	public JsonWrapper childAt(int i) {
		Object child = null;
		if (value instanceof JSONArray) {
			child = ((JSONArray) value).opt(i);
		}
		return wrap(child);
	}

	public String optString(String name) {
		return asJsonObject().optString(name);
	}

	public String optString(int i) {
		return asJsonArray().optString(i);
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

	public long optLong(String name){
		return asJsonObject().optLong(name);
	}

	public boolean has(String name) {
		return asJsonObject().has(name);
	}

	public JSONObject asJsonObject() {
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		} else {
			return EMPTY_OBJECT;
		}
	}
	
	/**
	 * Lets put accept a nested wrapper by storing its inner JSONObject or JSONArray instead of the
	 * wrapper itself.
	 */
	private Object unwrap(Object value){
		if(value instanceof JsonWrapper){
			return ((JsonWrapper) value).getValue();
		}
		return value;
	}

	/**
	 * Writes only when a JSONObject is wrapped; on an array or null value the call does nothing. A
	 * JSONException from put is printed and swallowed.
	 */
	public void put(String key, Object value) {
		if (this.value instanceof JSONObject) {
			try {
				((JSONObject) this.value).put(key, unwrap(value));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public JSONArray asJsonArray() {
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		} else {
			return EMPTY_ARRAY;
		}
	}

	/**
	 * Counts the entries of an object or the elements of an array, and returns 0 when nothing is
	 * wrapped.
	 */
	public int length() {
		if (value instanceof JSONArray) {
			return ((JSONArray) value).length();
		} else if (value instanceof JSONObject) {
			return ((JSONObject) value).length();
		} else {
			return 0;
		}
	}

	public Iterator<String> keys() {
		return asJsonObject().keys();
	}

	@Override
	public String toString() {
		if (value instanceof JSONArray) {
			return ((JSONArray)value).toString();
		} else if (value instanceof JSONObject) {
			return ((JSONObject)value).toString();
		} else {
			// A wrapper with no value prints as an empty string, not as an empty object or array.
			return "";
		}
	}
	
}
