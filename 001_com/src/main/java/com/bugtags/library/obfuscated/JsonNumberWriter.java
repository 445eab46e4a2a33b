/*
 * Wraps gson's JsonWriter with typed writers that each call the matching value overload and return
 * this class, so calls chain without a cast back from JsonWriter.
 */
package com.bugtags.library.obfuscated;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * The library's streaming JSON writer: gson's JsonWriter, with the typed value
 * writers the callers name.
 */
public class JsonNumberWriter extends JsonWriter {

    public JsonNumberWriter(Writer out) {
        super(out);
    }

    public JsonNumberWriter writeBoolean(boolean value) throws IOException {
        value(value);
        return this;
    }

    public JsonNumberWriter writeString(String value) throws IOException {
        value(value);
        return this;
    }

    /**
     * gson's value(Number) throws for a NaN or infinite value unless the writer is lenient.
     */
    public JsonNumberWriter writeNumber(Number value) throws IOException {
        value(value);
        return this;
    }

    public JsonNumberWriter writeLong(long value) throws IOException {
        value(value);
        return this;
    }
}
