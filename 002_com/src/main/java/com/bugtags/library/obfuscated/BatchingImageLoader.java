package com.bugtags.library.obfuscated;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Helper that handles loading and caching images from remote URLs.
 *
 * All calls to this class must be made from the main thread, and all responses are
 * delivered to the main thread as well.
 */
public class BatchingImageLoader {
    /** Queue for dispatching image requests onto. */
    private final RequestQueue requestQueue;

    /** Amount of time to wait after first response arrives before delivering all responses. */
    private int batchDelayMs = 100;

    /** The cache implementation to be used as an L1 cache before sending a request. */
    private final BitmapCache bitmapCache;

    /**
     * HashMap of pending requests to their soonest containers, heuristic for not over fetching
     * large amount of pending bitmaps.
     */
    private final HashMap<String, BatchedRequest> pendingRequests = new HashMap<String, BatchedRequest>();

    /** HashMap of the currently pending responses. */
    private final HashMap<String, BatchedRequest> completedRequests = new HashMap<String, BatchedRequest>();

    /** Handler to the main thread. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null when no delivery is scheduled. One runnable at a time serves every completed request.
     */
    private Runnable deliveryRunnable;

    /**
     * Interface for the response handlers on image requests.
     *
     * The call flow is:
     * 1) onResponse(response, true) will be called to deliver the cached
     *    bitmap if present.
     * 2) onResponse(response, false) will be called to deliver the final
     *    response or an error will be called.
     */
    public interface ImageListener extends NetworkResponse.ErrorCallback {
        /**
         * Listens on a bitmap response from a remote source.
         * @param response Holds the bitmap if it was successful.
         * @param isImmediate True if this was called during a load call.
         */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /**
     * Constructs a new {@link com.bugtags.library.obfuscated.BatchingImageLoader} instance
     *
     * @param queue The queue to use for making image requests.
     * @param imageCache The cache to use as an L1 cache.
     */
    public BatchingImageLoader(RequestQueue queue, BitmapCache imageCache) {
        requestQueue = queue;
        // The cache is consulted on every load and filled on each successful response, always
        // under the size-specific key from buildCacheKey.
        bitmapCache = imageCache;
    }

    /**
     * Simple cache adapter interface, used as an L1 cache before sending a request.
     */
    public interface BitmapCache {
        /**
         * Returning null counts as a miss and leads to a network request, or to joining one
         * already pending.
         */
        public Bitmap getBitmap(String url);
        /**
         * Called once per successful network load, with the key that includes width, height and
         * scale type.
         */
        public void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * Contains a bitmap
     */
    public class ImageContainer {
        /** The bitmap for the container, null until it is loaded. */
        private Bitmap bitmap;

        /**
         * Null for cache-hit containers, and delivery skips those.
         */
        private final ImageListener callback;

        private final String requestUrl;

        /** The cache key that was associated with the request */
        private final String cacheKey;

        /**
         * Constructs a BitmapContainer object.
         * @param bitmap The final bitmap (if it exists).
         * @param requestUrl The requested URL for this container.
         * @param cacheKey The cache key that identifies the requested URL for this container.
         */
        public ImageContainer(Bitmap bitmap, String requestUrl,
                              String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            // Null for cache hits, since those are never tracked in pendingRequests.
            this.cacheKey = cacheKey;
            this.callback = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Issues a bitmap request with the given URL if that image is not available
     * in the cache, and returns a bitmap container that contains all of the data
     * relating to the request.
     * @param requestUrl The url of the remote image
     * @param listener The listener to call when the remote image is loaded
     * @return A container object that contains all of the properties of the request, as well as
     *     the currently available image.
     */
    public ImageContainer load(String requestUrl, ImageListener listener) {
        // Uses 0 by 0 with CENTER_INSIDE. Those values go into the cache key, so this shares
        // entries only with loads made at those same values.
        return loadSized(requestUrl, listener, 0, 0);
    }

    /**
     * Issues a bitmap request with the given URL if that image is not available
     * in the cache, and returns a bitmap container that contains all of the data
     * relating to the request.
     * @param requestUrl The url of the remote image
     * @param maxWidth The maximum width to return.
     * @param maxHeight The maximum height to return.
     * @param listener The listener to call when the remote image is loaded
     * @return A container object that contains all of the properties of the request, as well as
     *     the currently available image.
     */
    public ImageContainer loadSized(String requestUrl, ImageListener listener, int maxWidth, int maxHeight) {
        // CENTER_INSIDE is the default here. A call to loadScaled with another scale type uses a
        // different key and a separate request.
        return loadScaled(requestUrl, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Always calls the listener synchronously once, with isImmediate true. On a miss the
     * container's bitmap is null.
     */
    public ImageContainer loadScaled(final String requestUrl, final ImageListener listener,
                                     int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {

        // only fulfill requests that were initiated from the main thread.
        checkMainThread();

        // Width, height and scale type are part of the key, so the same URL at different sizes is
        // cached and fetched separately.
        final String cacheKey = buildCacheKey(requestUrl, maxWidth, maxHeight, scaleType);

        // Try to look up the request in the cache of remote images.
        Bitmap cachedBitmap = bitmapCache.getBitmap(cacheKey);
        // Cache hits get a container with no cache key or listener. It is never batched, so no
        // second callback follows.
        if (cachedBitmap != null) {
            // Return the cached bitmap.
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl, null, null);
            // The listener must not be null, since it is called directly here and on a miss.
            listener.onResponse(container, true);
            return container;
        }

        // The bitmap did not exist in the cache, fetch it!
        ImageContainer imageContainer =
                new ImageContainer(null, requestUrl, cacheKey, listener);

        // Notify the caller that the bitmap is not available yet.
        listener.onResponse(imageContainer, true);

        // Check to see if a request is already in-flight.
        BatchedRequest request = pendingRequests.get(cacheKey);
        // Duplicate loads for the same key share one network request. Each added container still
        // gets its own callback.
        if (request != null) {
            // If it is, add this request to the list of listeners.
            request.addContainer(imageContainer);
            // The new container rides on the request already sent. Its width, height and scale
            // type match because they are part of the shared key.
            return imageContainer;
        }

        // The request is not already in flight. Send the new request to the network and
        // track it.
        Request<Bitmap> newRequest = createRequest(requestUrl, maxWidth, maxHeight,
                scaleType, cacheKey);

        // The key stays in pendingRequests until cacheBitmap or onLoadError removes it.
        requestQueue.add(newRequest);
        // Callbacks remove this entry, so it must be in place before any of them run. The class
        // expects them on the main thread, after this method returns.
        pendingRequests.put(cacheKey, new BatchedRequest(newRequest, imageContainer));
        return imageContainer;
    }

    /**
     * Creates a new request with given parameters.
     */
    protected Request<Bitmap> createRequest(String requestUrl, int maxWidth, int maxHeight,
                                                    ImageView.ScaleType scaleType, final String cacheKey) {
        // RGB_565 uses 2 bytes per pixel and has no alpha, so a 100×100 image takes 20,000 bytes.
        return new BitmapRequest(requestUrl, new NetworkResponse.ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap response) {
                // Success path. The bitmap is cached and then delivered to every container waiting
                // on this key.
                cacheBitmap(cacheKey, response);
            }

        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new NetworkResponse.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                // Failure path. Nothing is cached, and every waiting container receives onError.
                onLoadError(cacheKey, error);
            }
        });
    }

    /**
     * The bitmap is cached before the pending entry is removed, so loads arriving after removal
     * hit the cache rather than starting a new request.
     */
    protected void cacheBitmap(String cacheKey, Bitmap bitmap) {
        bitmapCache.putBitmap(cacheKey, bitmap);
        BatchedRequest request = pendingRequests.remove(cacheKey);

        // Null when no request is pending for this key, in which case nothing is delivered.
        if (request != null) {
            // Update the response bitmap.
            request.bitmap = bitmap;

            // Send the batched response
            scheduleDelivery(cacheKey, request);
        }
    }

    /**
     * On error nothing is cached, so a later load for the same key makes a fresh request.
     */
    protected void onLoadError(String cacheKey, ApiException error) {
        // Removing the key lets a later load start a fresh request instead of joining the failed
        // one.
        BatchedRequest request = pendingRequests.remove(cacheKey);

        if (request != null) {
            // Set the error for this request.
            request.setError(error);

            // Send the batched response
            scheduleDelivery(cacheKey, request);
        }
    }

    /**
     * Starts a runnable for the given cache key which will deliver the info to all
     * outstanding requests.
     */
    private void scheduleDelivery(String cacheKey, BatchedRequest request) {
        // Completions within batchDelayMs (100 ms) of the first one are delivered together in a
        // single pass.
        completedRequests.put(cacheKey, request);
        // After a short delay, handle the response for all of the requests.
        if (deliveryRunnable == null) {
            // Created only when none is pending. Later completions are added to completedRequests
            // and picked up by this same run.
            deliveryRunnable = new Runnable() {
                @Override
                public void run() {
                    // One pass serves every key that completed from the first completion until
                    // this run, up to 100 ms later.
                    for (BatchedRequest br : completedRequests.values()) {
                        for (ImageContainer container : br.containers) {
                            // Skip containers without a listener.
                            if (container.callback == null) {
                                continue;
                            }
                            // On success the container receives the bitmap before its callback. On
                            // error the bitmap stays null and only onError is called.
                            if (br.getError() == null) {
                                container.bitmap = br.bitmap;
                                container.callback.onResponse(container, false);
                            } else {
                                container.callback.onError(br.getError());
                            }
                        }
                    }
                    completedRequests.clear();
                    // Reset after clearing, so the next completion schedules a new delivery.
                    deliveryRunnable = null;
                }
            };
            // Post the runnable.
            mHandler.postDelayed(deliveryRunnable, batchDelayMs);
        }
    }

    /**
     * Compares against the main looper, so even a background thread that has its own Looper is
     * rejected.
     */
    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * Creates a cache key for use with the L1 cache.
     * @param requestUrl The URL of the request.
     * @param maxWidth The max-width of the output.
     * @param maxHeight The max-height of the output.
     * @param scaleType The scaleType of the imageView.
     */
    private static String buildCacheKey(String requestUrl, int maxWidth, int maxHeight,
                                        ImageView.ScaleType scaleType) {
        // Example: "a.png" at 100 by 0 gives "#W100#H0#S" plus the scale type's ordinal plus
        // "a.png". The capacity is only an initial size, and the builder grows as needed.
        return new StringBuilder(requestUrl.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append("#S").append(scaleType.ordinal()).append(requestUrl)
                .toString();
    }

    /**
     * Wrapper class used to map a Request to the set of active ImageContainer objects that are
     * interested in its results.
     */
    class BatchedRequest {
        /** The request being tracked */
        private final Request<?> request;

        /** The result of the request being tracked by this item */
        private Bitmap bitmap;

        /**
         * Stays null unless onLoadError sets it.
         */
        private ApiException error;

        /** List of all of the active ImageContainers that are interested in the request */
        private final LinkedList<ImageContainer> containers = new LinkedList<ImageContainer>();

        /**
         * Starts with the container whose load sent the request.
         */
        public BatchedRequest(Request<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

        public void setError(ApiException error) {
            this.error = error;
        }

        public ApiException getError() {
            return error;
        }

        /**
         * Containers are never removed, so every one added is called at delivery, in the order
         * added.
         */
        public void addContainer(ImageContainer container) {
            containers.add(container);
        }
    }
}
