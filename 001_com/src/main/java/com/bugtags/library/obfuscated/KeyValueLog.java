/*
 * Keeps a string map of values. After every put, remove or clear it sends the whole map, as JSON
 * text from get(), to the LogListener. Source type 2 identifies this source, and getMap gives a
 * read-only view.
 */
package com.bugtags.library.obfuscated;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KeyValueLog implements LogSource {

	/**
	 * 日志列表
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * 事件监听器
	 */
	private LogListener logDispatcher;
	
	/**
	 * 注册事件监听器
	 */
	public void setLogDispatcher(LogListener log)
	{
		this.logDispatcher = log;
	}
	
	public void put(String key, String value)
	{
		try
		{
			this.map.put(key, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Dispatches even when the put threw, so the listener always receives the current map.
		this.dispatchAll();
	}
	
	public void remove(String key)
	{
		try
		{
			this.map.remove(key);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		this.dispatchAll();
	}
	
	public void clear()
	{
		this.map.clear();
		this.dispatchAll();
	}
	
	public void dispatchAll()
	{
        if (this.logDispatcher != null)
        {
            this.logDispatcher.onLog(this, this.get());
        }
	}
	
	@Override
	public int type()
	{
		return 2;
	}

	public String get()
	{
		return JsonWrapper.wrap(map).toString();
	}

    public Map<String, String> getMap() {
        // A live read-only view: later puts show through it, but callers cannot change the map
        // with it.
        return Collections.unmodifiableMap(map);
    }
}
