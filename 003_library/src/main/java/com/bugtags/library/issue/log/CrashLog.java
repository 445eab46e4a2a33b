/*
 * Holds the class name, message and printed stack trace of one throwable as strings, and moves
 * them to and from JSON. The no-argument constructor leaves all three empty.
 */
package com.bugtags.library.issue.log;

import java.io.IOException;


import com.bugtags.library.obfuscated.JsonStreamWriter;
import com.bugtags.library.utils.JsonObject;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashLog implements JsonStreamWriter.Writable {
    private String name = "";
    private String reason = "";
    private String stack = "";
    
    public CrashLog() {
    }
    
    public CrashLog(Throwable crash) {
        String reason = crash.getMessage();
        String name = crash.getClass().getName();
        // Example: new NullPointerException() has no message, so reason becomes
        // "java.lang.NullPointerException".
        if (reason == null) {
            reason = name;
        }
        this.name = name;
        this.reason = reason;
        StringWriter crashStr = new StringWriter();
        // Captures the full printed trace, including any "Caused by" sections, as one text block.
        crash.printStackTrace(new PrintWriter(crashStr));
        stack = crashStr.toString();
    }
    
    public void fromJson(JsonObject object) {
        name = object.getString("name");
        reason = object.getString("reason");
        stack = object.getString("stack");
    }
    
    @Override
    public void toStream(JsonStreamWriter writer) throws IOException {
        writer.beginObject();
        
        writer.writeName("name").value(name);
        writer.writeName("reason").value(reason);
        writer.writeName("stack").value(stack);
        writer.endObject();
    }
}
