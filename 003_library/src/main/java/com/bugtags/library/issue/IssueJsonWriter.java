package com.bugtags.library.issue;

import java.io.IOException;
import java.io.Writer;

/**
 * A JsonWriter that returns itself from writeName so that names and nested serialize calls can be
 * chained.
 */
public class IssueJsonWriter extends JsonWriter {
    private Writer writer;

    public IssueJsonWriter(Writer writer) {
        super(writer);
        this.writer = writer;
    }

    public IssueJsonWriter writeName(String key) {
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
    public JsonWriter name(String name) {
        return writeName(name);
    }
}
