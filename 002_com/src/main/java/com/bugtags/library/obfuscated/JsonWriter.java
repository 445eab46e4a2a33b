package com.bugtags.library.obfuscated;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class JsonWriter extends BaseWriter {
	private Writer out;

	public JsonWriter(Writer out) {
		super(out);
		this.out = out;
	}

	/**
	 * Adds the fluent return type while delegating to BaseWriter.name.
	 */
	public JsonWriter key(String name) throws IOException {
		super.name(name);
		return this;
	}
	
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
	 * Calls made through the base type are sent to key; key calls super.name directly, so the two
	 * do not call each other in a loop.
	 */
	@Override
	public BaseWriter name(String name) throws IOException {
		return key(name);
	}
	
	
}
