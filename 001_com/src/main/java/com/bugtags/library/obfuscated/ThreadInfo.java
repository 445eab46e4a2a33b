/*
 * Snapshot of one thread: its id, its name, whether it is the main looper's thread, and a stack of
 * one frame per line. toStream writes the keys id, name and stack, and writes main only when it is
 * true. parse reads these keys back and leaves the flag false when main is absent.
 */
package com.bugtags.library.obfuscated;

import android.os.Looper;

import java.io.IOException;
import java.io.StringWriter;

public class ThreadInfo implements JsonStreamWriter.Writable
{
    private long threadId = 0;
    
    private String mName = "";
    
    private String stackTrace = "";
    
    private boolean isMainThread = false;
    
    public ThreadInfo()
    {
        
    }
    
    public ThreadInfo(Thread thread, StackTraceElement[] logTrace)
    {
        threadId = thread.getId();
        mName = thread.getName();
        if(thread == Looper.getMainLooper().getThread())
        {
            isMainThread = true;
        }
        StringWriter buffer = new StringWriter();
        // Only frames are written, with no exception header line, and every frame ends in a
        // newline, including the last.
        for (StackTraceElement stackTraceElement : logTrace)
        {
            buffer.append(stackTraceElement.toString());
            buffer.append("\n");
        }
        stackTrace = buffer.toString();
    }
    
    public void parse(JsonWrapper jw)
    {
        threadId = jw.optLong("id");
        mName = jw.optString("name");
        stackTrace = jw.optString("stack");
        if(jw.has("main"))
        {
            isMainThread = jw.optBoolean("main");
        }
    }
    
    @Override
    public void toStream(JsonStreamWriter wr) throws IOException
    {
        wr.beginObject();
        wr.writeName("id").writeLong(threadId);
        wr.writeName("name").value(mName);
        wr.writeName("stack").value(stackTrace);
        if(isMainThread)
        {
            wr.writeName("main").value(true);
        }
        wr.endObject();
    }
    
}
