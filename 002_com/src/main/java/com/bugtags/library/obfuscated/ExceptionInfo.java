package com.bugtags.library.obfuscated;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Serializable summary of a Throwable: class name, message and full printed stack.
 */
public class ExceptionInfo implements JsonWriter.Streamable {
    private String mName = "";
    private String reason = "";
    private String stack = "";

    public ExceptionInfo() {

    }

    public ExceptionInfo(Throwable ex) {
        String reason = ex.getMessage();
        String name = ex.getClass().getName();
        // With no message, the class name doubles as the reason, so reason is never null.
        if (reason == null) reason = name;
        this.mName = name;
        this.reason = reason;

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Captures the whole trace, including causes, as printed by printStackTrace.
        ex.printStackTrace(pw);
        pw.close();
        this.stack = sw.toString();
    }

    public void parse(JsonWrapper jsonData) {
        mName = jsonData.optString("name");
        reason = jsonData.optString("reason");
        stack = jsonData.optString("stack");
    }

    @Override
    public void toStream(JsonWriter stream) throws IOException {
        stream.beginObject();
        stream.key("name").value(mName);
        stream.key("reason").value(reason);
        stream.key("stack").value(stack);
        stream.endObject();
    }
}
