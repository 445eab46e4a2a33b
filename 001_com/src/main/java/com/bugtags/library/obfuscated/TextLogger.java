/*
 * Keeps the most recent text lines, up to the count given at construction, each prefixed with the
 * time it was appended. Each append is passed on to the LogListener as its single formatted line.
 * get() joins every kept line. The methods are synchronized, which also serialises use of the
 * shared SimpleDateFormat, a class that is not thread-safe.
 */
package com.bugtags.library.obfuscated;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextLogger implements LogSource {


	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	/**
	 * 日志循环队列
	 */
	private BoundedList<String> logLines;
	/**
	 * 事件监听器
	 */
	private LogListener logDispatcher;

	public TextLogger(int lineCount)
	{
		this.logLines = new BoundedList<>(lineCount);
	}

	/**
	 * 注册事件监听器
	 */
	public void setLogDispatcher(LogListener log)
	{
		this.logDispatcher = log;
	}

	/**
	 * 添加一行日志
	 * @param line 一行日志
	 */
	public synchronized void append(String line)
	{
		if (line == null)
		{
			// Null lines are dropped without reaching the list or the listener.
			return;
		}
		// Each line is stamped with the time it was appended.
		line = formatLine(line);
		logLines.add(line);
		if (logDispatcher != null) {
			logDispatcher.onLog(this, line);
		}
	}

	public synchronized void clear()
	{
		logLines.clear();
	}

	@Override
	public int type() {
		return 4;
	}

	public synchronized String get()
	{
		StringBuilder sb = new StringBuilder();
        int size = this.logLines.size();
		int index = 0;
		for (String line : logLines)
		{
			sb.append(line);
			// Newlines go only between lines: lines a and b give "a\nb" with no trailing newline,
			// and an empty log gives an empty string.
			if (index < size - 1)
				sb.append("\n");
 			index++;
		}
		return sb.toString();
	}


	private String formatLine(String line)
	{

		String time = dateFormat.format(new Date());

        // Gives for example "<yyyy-MM-dd HH:mm:ss.SSS>: text".
        return time + ": " + line;

	}

}
