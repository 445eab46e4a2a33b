/*
 * Writes agent messages to the Android log under one fixed tag, and each method prints only when
 * the stored level is high enough for it.
 */
package com.bugtags.library.agent.logging;

import android.util.Log;

import io.bugtags.agent.logging.AgentLog;

public class AndroidAgentLog implements AgentLog {
	private static final String TAG = "bugtags.agent";
	
	/**
	 * Starts at 4, the only value at which verbose prints, because verbose checks for equality.
	 * The other methods need at least 3, 2, 1 or 0, so any negative level silences all of them.
	 */
	private int level = 4;

	@Override
	public void verbose(String str) {
		if (level == 4)
			Log.v(TAG, str);
	}

	@Override
	public void debug(String str) {
		if (level >= 3)
			Log.d(TAG, str);
	}

	@Override
	public void info(String str) {
		if (level >= 2)
			Log.i(TAG, str);
	}

	@Override
	public void warning(String str) {
		if (level >= 1)
			Log.w(TAG, str);
	}

	@Override
	public void error(String str) {
		if (level >= 0)
			Log.e(TAG, str);
	}

	@Override
	public void error(String str, Throwable e) {
		if (level >= 0)
			Log.e(TAG, str, e);
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}
}
