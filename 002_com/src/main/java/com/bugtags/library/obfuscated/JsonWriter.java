/*
 * Extends JsonNumberWriter with a fluent key method, a hook for objects that stream themselves,
 * and a helper that writes a string map as one JSON object.
 */
package com.bugtags.library.obfuscated;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class JsonWriter extends JsonNumberWriter {
	private Writer out;

	public JsonWriter(Writer out) {
		super(out);
		this.out = out;
	}

	/**
	 * Adds the fluent return type while delegating to JsonNumberWriter.name.
	 */
	public JsonWriter key(String name) throws IOException {
		super.name(name);
		return this;
	}
	
	/**
	 * The Streamable decides what to emit; this writer only passes itself along.
	 */
	public void write(Streamable s) throws IOException {
		s.toStream(this);
	}
	
	public void writeMap(Map<String, String> map) throws IOException {
		beginObject();
		for(Map.Entry<String, String> e : map.entrySet())
			key(e.getKey()).value(e.getValue());
		endObject();
	}

	public interface Streamable {
		void toStream(JsonWriter writer) throws IOException;
	}

	/**
	 * Sends name through key so both spellings share one path. key calls super.name, so this does
	 * not recurse.
	 */
	@Override
	public JsonNumberWriter name(String name) throws IOException {
		return key(name);
	}
	
	
}
