package com.bugtags.library.issue;

import com.bugtags.library.obfuscated.JsonNumberWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * A JsonWriter that returns itself from writeName so that names and nested serialize calls can be
 * chained.
 */
public class IssueJsonWriter extends JsonNumberWriter {
    private Writer writer;

    public IssueJsonWriter(Writer writer) {
        super(writer);
        this.writer = writer;
    }

    public IssueJsonWriter writeName(String key) throws IOException {
        super.name(key);
        return this;
    }

    public void serialize(JsonSerializable serializable) throws IOException {
        serializable.writeTo(this);
    }

    /**
     * name() is routed through writeName so that both entry points write the key the same way.
     */
    @Override
    public JsonNumberWriter name(String name) throws IOException {
        return writeName(name);
    }
}
