package com.bugtags.library.obfuscated;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Only holds its queue, listener and a main-looper handler; the two maps and size limit are not
 * used in this class.
 */
public class ImageLoader {
	static public interface ImageLoaderListener{
	}
	
	private final RequestQueue       requestQueue;
	private int                      maxCacheSize=100;
	private final ImageLoaderListener listener;
	private final HashMap<String,Object> memoryCache=new HashMap<String,Object>();
	private final HashMap<String,Object> pendingCache=new HashMap<String,Object>();
	private final Handler            mHandler;

	public ImageLoader(RequestQueue queue,ImageLoaderListener _listener){
		mHandler=new Handler(Looper.getMainLooper());
		requestQueue = queue;
		listener = _listener;
	}
}
