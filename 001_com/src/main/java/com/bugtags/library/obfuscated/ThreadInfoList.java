/*
 * Ordered list of ThreadInfo entries for an issue. collect picks the main thread and the thread
 * that threw from a snapshot of all live threads. toStream writes them as a JSON array, and parse
 * rebuilds the list from such an array.
 */
package com.bugtags.library.obfuscated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ThreadInfoList implements JsonStreamWriter.Writable
{
    private ArrayList<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
    
    public ThreadInfoList collect(long exceptionThreadId, long mainThreadId, Throwable throwable)
    {
        ThreadInfo exceptionThreadInfo = null;
        ThreadInfo mainThreadInfo = null;
        Map<Thread, StackTraceElement[]> stackTraceMap = Thread.getAllStackTraces();
        Object[] threads = stackTraceMap.keySet().toArray();
        for (Object ob : threads)
        {
            Thread thread = (Thread) ob;
            if (thread.getId() == exceptionThreadId)
            {
                // The throwing thread is recorded with the throwable's own stack, where it was
                // thrown, not where the thread is now.
                exceptionThreadInfo = new ThreadInfo(thread, throwable.getStackTrace());
            }
            if (thread.getId() == mainThreadId)
            {
                // The main thread is recorded with its live stack from the snapshot.
                mainThreadInfo = new ThreadInfo(thread, stackTraceMap.get(thread));
            }
        }
        // The main thread always comes first. When both ids are equal, as for a main-thread crash
        // or for reportAnr, only the main entry is added, so the throwable's stack does not
        // appear. An id that matches no live thread, such as 0, adds nothing.
        if (mainThreadInfo != null)
        {
            threadInfos.add(mainThreadInfo);
        }
        if (exceptionThreadId != mainThreadId && exceptionThreadInfo != null)
        {
            threadInfos.add(exceptionThreadInfo);
        }
        return this;
    }
    
    @Override
    public void toStream(JsonStreamWriter wr) throws IOException
    {
        wr.beginArray();
        for (ThreadInfo threadInfo : threadInfos)
        {
            wr.write(threadInfo);
        }
        wr.endArray();
    }
    
    public void parse(JsonWrapper threadInfos)
    {
        // Replaces any entries already collected.
        this.threadInfos = new ArrayList<ThreadInfo>();
        for (int i = 0; i < threadInfos.length(); i++)
        {
            ThreadInfo threadInfo = new ThreadInfo();
            threadInfo.parse(threadInfos.childAt(i));
            this.threadInfos.add(threadInfo);
        }
    }
}
