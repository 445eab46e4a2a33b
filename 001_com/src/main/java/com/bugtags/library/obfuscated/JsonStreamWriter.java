/*
 * Extends JsonNumberWriter with chaining and helper methods. Writable objects write themselves
 * through toStream, and writeMap writes a string map as one object.
 */
package com.bugtags.library.obfuscated;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class JsonStreamWriter extends JsonNumberWriter {

	private Writer out;

	public static interface Writable {
		public void toStream(JsonStreamWriter writer) throws IOException;
	}

	public JsonStreamWriter(Writer out) {
		super(out);
		this.out = out;
	}

	public JsonStreamWriter writeName(String name) throws IOException {
		super.name(name);
		return this;
	}

	public void write(Writable w) throws IOException {
		w.toStream(this);
	}

	public void writeMap(Map<String, String> map) throws IOException {
		beginObject();
		for (Map.Entry<String, String> ent : map.entrySet()) {
			// Entries follow the map's own iteration order.
			writeName(ent.getKey()).value(ent.getValue());
		}
		endObject();
	}

	/**
	 * Delegates to writeName, which calls super.name, so this override does not recurse into
	 * itself.
	 */
	@Override
	public JsonNumberWriter name(String name) throws IOException {
		// 自动返回JsonStreamWriter;
		return writeName(name);
	}

}
