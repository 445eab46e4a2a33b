/*
 * Process-wide singleton for API requests and images, which init must set up before any other
 * static method is used. init creates an executor that posts to the given handler, an HTTP cache,
 * an image cache and two request queues. enqueueRequest lets the request listener add headers,
 * registers this as the cache writer, and queues the request. putCache stores JSON under its key
 * and posts the parsed value to every listener registered for that key. register adds a listener
 * and then posts the current cached value to it. loadImage goes through the batching loader backed
 * by the image cache.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Caches http responses and images, and enqueues requests.
 */
public class ImageLoader implements CacheableRequest.CacheWriter {
    private static ImageLoader instance = new ImageLoader();

    private static ImageLoader getInstance() {
        return instance;
    }

    private ImageLoader() {
    }

    private BatchingImageLoader imageLoader;

    private ImageDiskCache imageCache;//store bitmaps

    private HttpApiCache httpCache;//http cache
    private RequestQueue requestQueue;


    /**
     * The HTTP cache and the image cache each get these same limits.
     */
    private static int memCacheSize = 1024 * 1024 * 2;//2M
    private static int diskCacheSize = 1024 * 1024 * 100;//100MB

    private RequestListener requestListener;

    private Executor executor;

    /**
     * Listeners are kept per key. Both register and putCache lock this map.
     */
    private final Map<String, List<ResponseListener>> listeners = new HashMap<String, List<ResponseListener>>();

    public interface ResponseListener {
        void onResponse(JsonWrapper json);
    }

    public interface RequestListener {

        /**
         * 处理请求参数
         *
         * @param req 请求参数对象
         */
        void onRequest(CacheableRequest req);
    }

    public static void setRequestListener(RequestListener listener) {
        getInstance().requestListener = listener;
    }

    public static void init(Context context, final Handler handler) throws IOException {
        getInstance().initCaches(context, handler);
    }

    private void initCaches(Context context, final Handler handler) throws IOException {
        // Every listener callback is posted to the handler, so it runs on that handler's thread.
        executor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };

        httpCache = new HttpApiCache(context, "cache_http_api", 0, memCacheSize, diskCacheSize);
        imageCache = new ImageDiskCache(context, "cache_http_image", 0, memCacheSize, diskCacheSize);

        // The image loader and the request queue each take their queue from
        // QueueFactory.newRequestQueue().
        RequestQueue queue = QueueFactory.newRequestQueue();

        imageLoader = new BatchingImageLoader(queue, new BatchingImageLoader.BitmapCache() {
            @Override
            public Bitmap getBitmap(String key) {
                // The image cache returns a plain object, which is cast back to Bitmap.
                return (Bitmap) imageCache.get(key);
            }

            @Override
            public void putBitmap(String key, Bitmap value) {
                // Written asynchronously with no completion listener.
                imageCache.putAsync(key, value, null);
            }
        });

        // A separate queue for API requests, distinct from the one the image loader uses.
        requestQueue = QueueFactory.newRequestQueue();
    }

    /**
     * The listener gets the cached response for the key now (JsonWrapper.empty() on a miss), then
     * every response later written under the key.
     */
    public static void register(String url, final ResponseListener callback) {
        synchronized (getInstance().listeners) {
            List<ResponseListener> list = getInstance().listeners.get(url);
            if (list == null) {
                list = new ArrayList<ResponseListener>();
                getInstance().listeners.put(url, list);
            }
            list.add(callback);
        }
        getInstance().httpCache.getAsync(url, new CacheStore.OnOperationListener<String>() {
            @Override
            public void onOperation(CacheStore.Operation cacheInfo, String url, String data) {
                JsonWrapper parsed = JsonWrapper.empty();
                // On a miss the listener gets JsonWrapper.empty() instead of null.
                if (data != null) {
                    parsed = JsonWrapper.parse(data);
                }
                final JsonWrapper result = parsed;

                if (callback != null) {
                    getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                }
            }
        });
    }

    public static void removeCachedResponse(String url) {
        getInstance().httpCache.remove(url);
    }

    public static <T> void enqueueRequest(CacheableRequest<T> req) {
        // AgentCore sets this listener to add its headers. With none set, the request is queued
        // without them.
        if (getInstance().requestListener != null) {
            getInstance().requestListener.onRequest(req);
        }

        // Registers this loader as the request's cache writer before queueing.
        req.setCacheWriter(getInstance());
        getInstance().requestQueue.add(req);
    }

    @Override
    public void putCache(String eTag, String json) {
        Logger.info("put cache",eTag,json);
        // A null key or body is ignored. The key is matched against the URLs given to register, so
        // register("u") followed by putCache("u", json) delivers the parsed json to that listener.
        if (eTag != null && json != null) {
            httpCache.putAsync(eTag, json, null);
            // Parsed once and shared by every listener for the key.
            final JsonWrapper response = JsonWrapper.parse(json);
            synchronized (listeners) {
                if (listeners.containsKey(eTag)) {
                    for (final ResponseListener listener : listeners.get(eTag)) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(response);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Must be called on the main thread, because BatchingImageLoader checks this and throws
     * otherwise. On a cache miss the view first gets a null bitmap, then the loaded one.
     */
    public static void loadImage(final ImageView imageView, String str) {
        Logger.info("CachedHttp", "str: ", str);
        getInstance().imageLoader.load(str, new BatchingImageLoader.ImageListener() {
            @Override
            public void onResponse(BatchingImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onError(ApiException error) {
                // Errors are only logged, and the view keeps whatever bitmap it last received.
                Logger.warn("load image error: " + error);
            }
        });
    }
}
