/*
 * Record of one throwable: class name, message, full printed stack trace, the ids of the throwing
 * and main threads, and an optional ANR message. toStream writes it as a JSON object, and parse
 * reads the same keys back, so the two methods must change together.
 */
package com.bugtags.library.obfuscated;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionInfo implements JsonStreamWriter.Writable
{
    
    protected String mName = "";
    
    protected String reason = "";
    
    protected String stackTrace = "";
    
    protected long threadId;
    
    protected long mainThreadId;

    private String anrMessage;

    public void setAnrMessage(String anrMessage) {
        this.anrMessage = anrMessage;
    }

    public ExceptionInfo()
    {
        
    }
    
    /**
     * For a throwable whose thread is not known; both thread ids are 0.
     */
    public ExceptionInfo(Throwable e)
    {
        this(e, 0, 0);
    }

    public ExceptionInfo(Throwable e, long threadId, long mainThreadId)
    {
        String reason = e.getMessage();
        String mName = e.getClass().getName();
        // A throwable without a message uses its class name as the reason. For example, new
        // NullPointerException() gives both name and reason java.lang.NullPointerException.
        if (null == reason)
        {
            reason = mName;
        }
        this.mName = mName;
        this.reason = reason;
        
        StringWriter buffer = new StringWriter();
        PrintWriter pw = new PrintWriter(buffer);
        // printStackTrace writes the header line and any cause chain, not only the frames.
        e.printStackTrace(pw);
        pw.close();
        this.stackTrace = buffer.toString();
        this.threadId = threadId;
        this.mainThreadId = mainThreadId;
    }

    public void parse(JsonWrapper jw)
    {
        this.mName = jw.optString("name");
        this.reason = jw.optString("reason");
        this.stackTrace = jw.optString("stack");
        this.threadId = jw.optLong("thread");
        this.mainThreadId = jw.optLong("main_thread");
        this.anrMessage = jw.optString("anr_message");
    }
    
    @Override
    public void toStream(JsonStreamWriter wr) throws IOException
    {
        wr.beginObject();
        wr.writeName("name").value(mName);
        wr.writeName("reason").value(reason);
        wr.writeName("stack").value(stackTrace);
        wr.writeName("thread").writeLong(threadId);
        wr.writeName("main_thread").writeLong(mainThreadId);
        // The key is left out when no ANR message was set.
        if(anrMessage != null)
        {
            wr.writeName("anr_message").value(anrMessage);
        }
        wr.endObject();
    }
    
}
