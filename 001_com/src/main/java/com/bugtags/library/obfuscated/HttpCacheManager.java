/*
 * Process-wide singleton that owns the HTTP text cache, the image disk cache, an image loader and
 * a request queue, all created by init, which must run before getCached, addRequest or putCache
 * touch those fields. addRequest registers the singleton as each request's CacheWriter, so
 * response text decoded by CacheableRequest is written back here through putCache. getCached later
 * reads that text asynchronously and delivers it as a JsonWrapper on the Handler given to init. An
 * optional RequestListener sees each request before it is queued.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.Executor;

public class HttpCacheManager implements CacheableRequest.CacheWriter
{
    static public interface RequestListener{
        public void onRequest(CacheableRequest request);
    };
    
    private static HttpCacheManager getInstance() {
        return INSTANCE;
    }

    private static HttpCacheManager INSTANCE=new HttpCacheManager();
    private HttpApiCache               httpApiCache;
    private ImageDiskCache             imageDiskCache;
    private RequestListener            requestListener;
    
    public static void       setRequestListener(RequestListener listener) { getInstance().requestListener=listener; }
    
    private HttpCacheManager() {
    	super();
    }
    
    /**
     * Both caches get 2 MiB (2*1024*1024 = 2,097,152 bytes) as the small size and 100 MiB
     * (104,857,600 bytes) as the large one.
     */
    private static int SMALL_CACHE_BYTES=2*1024*1024;
    private static int LARGE_CACHE_BYTES=100*1024*1024;
    
    private RequestQueue  requestQueue;
    private BatchingImageLoader  imageLoader;
    private Executor      executor;
    
    public static void    init(final Context context,final Handler handler) throws IOException{ 
    	getInstance().initCaches(context, handler); 
    }
    
    private void          initCaches(final Context context,final Handler handler) throws IOException {
    	// callbacks are delivered on the handler's thread
    	this.executor=new Executor(){
    		@Override
    		public void execute(Runnable command) {
    		    handler.post(command);
    		}    	
    	};
        httpApiCache  = new HttpApiCache(context,"cache_http_api",0,SMALL_CACHE_BYTES,LARGE_CACHE_BYTES);
        imageDiskCache= new ImageDiskCache(context,"cache_http_image",0,SMALL_CACHE_BYTES,LARGE_CACHE_BYTES);
        RequestQueue queue=QueueFactory.newRequestQueue();
        // Bitmaps the loader needs are read from the image disk cache and written back to it
        // asynchronously.
        imageLoader   = new BatchingImageLoader(queue,new BatchingImageLoader.BitmapCache(){
            @Override
            public Bitmap getBitmap(String key) {
                return imageDiskCache.get(key);
            }

            @Override
            public void putBitmap(String key, Bitmap value) {
                imageDiskCache.putAsync(key, value, null);
            }
        });
        requestQueue = QueueFactory.newRequestQueue();
    }
    
    static public interface ResponseCallback{
    	public void onResponse(JsonWrapper wrapper);
    }
    
    public static  void     getCached(final String key,final ResponseCallback responseCallback) {
    	getInstance().httpApiCache.getAsync(key,new CacheStore.OnOperationListener<String> () {
			@Override
			public void onOperation(CacheStore.Operation operation,String key, String value) {
				 // A missing entry is reported as JsonWrapper.empty() instead of a parsed value.
				 JsonWrapper jsonWrapper=JsonWrapper.empty();
				 if (value!=null){
					 jsonWrapper=JsonWrapper.parse(value);
				 }
				 final JsonWrapper response=jsonWrapper;
				 if (responseCallback!=null){
					 getInstance().executor.execute(new Runnable(){
						 @Override
						 public void run() {
							 responseCallback.onResponse(response);
						 }
					 });
				 }
			}
		});
    }
    
    public static <T> void addRequest(CacheableRequest<T> request) {
        if (getInstance().requestListener!=null)
            getInstance().requestListener.onRequest(request);
    	// The cache writer is set before queuing so the response text can be cached once parsing
    	// starts.
    	request.setCacheWriter(getInstance());
        getInstance().requestQueue.add(request);
    }
    
	@Override
	public void putCache(String key, String s) {
		Logger.debug("put cache",key,s);
		// Null keys or bodies are skipped, and writes run asynchronously with no completion
		// listener.
		if (key!=null && s!=null){
			httpApiCache.putAsync(key, s,null);
		}
	}
}
