package com.bugtags.library.obfuscated;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Loads images on the main thread using an L1 cache. Identical in-flight requests are merged, and
 * results are delivered in timed batches. The two maps are plain HashMaps that are not
 * synchronized; get() checks that it runs on the main thread.
 */
public class ImageLoader2 {
    /** HTTP request queue. */
    private final RequestQueue requestQueue;

    /** Interface for caching images. */
    private final ImageCache imageCache;

    /** HashMap of Cache keys -> BatchedImageRequest used to track in-flight requests. */
    private final HashMap<String, BatchedImageRequest> pendingRequests = new HashMap<String, BatchedImageRequest>();

    /** HashMap of the currently pending responses (waiting to be delivered). */
    private final HashMap<String, BatchedImageRequest> batchedResponses = new HashMap<String, BatchedImageRequest>();

    /** Handler to the main thread. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Runnable for in-flight response delivery. */
    private Runnable batchRunnable;

    /** The (default) time-to-live, in milliseconds, for each batch */
    private int batchWindowMs = 100;

    /**
     * Simple cache adapter interface, used as an L1 cache before a network
     * request is made.
     */
    public interface ImageCache {
        public Bitmap getBitmap(String requestUrl);
        public void putBitmap(String requestUrl, Bitmap bitmap);
    }

    /**
     * Constructs a new image loader.
     * @param queue The RequestQueue to use for making image requests.
     * @param imageCache The cache to use as an L1 cache.
     */
    public ImageLoader2(RequestQueue queue, ImageCache imageCache) {
        requestQueue = queue;
        this.imageCache = imageCache;
    }

    public interface ImageListener extends NetworkCallbacks.ErrorCallback {
        /**
         * Listens on a bitmap response.
         * @param response Holds all information pertaining to the request, as well
         * as the bitmap (if it is available in cache).
         * @param isImmediate True if this was a synchronous request.
         */
        public void onResponse(ImageContainer response, boolean isImmediate);
    }

    /**
     * Issues a bitmap request without size limits.
     * @param requestUrl The url of the remote image
     * @param listener The listener to return the response on.
     */
    public ImageContainer get(String requestUrl, ImageListener listener) {
        // A width and height of 0 mean no size limit, so the image is decoded at its natural size.
        return get(requestUrl, listener, 0, 0);
    }

    public ImageContainer get(
            String requestUrl, ImageListener listener, int maxWidth, int maxHeight) {
        return get(requestUrl, listener, maxWidth, maxHeight,
                ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Issues a bitmap request.
     * @param requestUrl The url of the remote image
     * @param listener The listener to return the response on.
     * @param maxWidth The maximum width of the returned image.
     * @param maxHeight The maximum height of the returned image.
     * @param scaleType The ImageViews ScaleType used to calculate the needed image size.
     */
    public ImageContainer get(String requestUrl, ImageListener listener,
            int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        // only fulfill requests that were initiated from the main thread.
        checkMainThread();

        // The key includes the size limits and the scale type, so the same URL requested at
        // different sizes is cached and fetched separately.
        String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);

        Bitmap cachedBitmap = imageCache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            // Return the cached bitmap.
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl, null, null);
            // On a cache hit the listener is called synchronously with isImmediate true, and no
            // request is made. This container has no cache key or listener.
            listener.onResponse(container, true);
            return container;
        }

        // The bitmap did not exist in the cache, fetch it!
        // Create a container that will be returned.
        ImageContainer imageContainer = new ImageContainer(null, requestUrl, cacheKey, listener);

        // Tell the caller right away that no bitmap is available yet.
        listener.onResponse(imageContainer, true);

        // Check to see if a request is already in-flight.
        BatchedImageRequest request = pendingRequests.get(cacheKey);
        // A request for the same key is already running, so this container joins it and no second
        // network request is sent. Both listeners receive the same result.
        if (request != null) {
            // If it is, add this request to the list of listeners.
            request.addContainer(imageContainer);
            return imageContainer;
        }

        // The request is not already in flight. Send the new request to the network and
        // track it.
        NetworkRequest<Bitmap> newRequest =
            makeRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);

        requestQueue.add(newRequest);
        pendingRequests.put(cacheKey, new BatchedImageRequest(newRequest, imageContainer));
        return imageContainer;
    }

    protected NetworkRequest<Bitmap> makeRequest(String requestUrl, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType, final String cacheKey) {
        // Images are decoded as RGB_565, which uses two bytes per pixel and has no alpha channel.
        return new BitmapRequest(requestUrl,
                new NetworkCallbacks.SuccessCallback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        onGetImageSuccess(cacheKey, response);
                    }
                }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565,
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(NetworkError error) {
                        onGetImageError(cacheKey, error);
                    }
                });
    }

    /**
     * Handler for when an image was successfully loaded.
     * @param cacheKey The cache key that is associated with the image request.
     * @param response The bitmap that was returned from the network.
     */
    protected void onGetImageSuccess(String cacheKey, Bitmap response) {
        // cache the image that was fetched.
        imageCache.putBitmap(cacheKey, response);

        // remove the request from the list of in-flight requests.
        BatchedImageRequest request = pendingRequests.remove(cacheKey);

        // Without a tracked request there is no one to notify, so the bitmap is only cached.
        if (request != null) {
            // Update the response bitmap.
            request.responseBitmap = response;

            // Send the batched response
            batchResponse(cacheKey, request);
        }
    }

    /**
     * Handler for when an image failed to load.
     * @param cacheKey The cache key that is associated with the image request.
     */
    protected void onGetImageError(String cacheKey, NetworkError error) {
        // Remove this request from the list of in-flight requests.
        BatchedImageRequest request = pendingRequests.remove(cacheKey);

        if (request != null) {
            // Set the error for this request
            request.setError(error);

            // Send the batched response
            batchResponse(cacheKey, request);
        }
    }

    /**
     * Container object for all of the data surrounding an image request.
     */
    public class ImageContainer {
        /**
         * The most relevant bitmap for the container.
         */
        private Bitmap bitmap;

        private final ImageListener listener;

        /** The cache key that was associated with the request */
        private final String cacheKey;

        /** The request URL that was specified */
        private final String requestUrl;

        /**
         * Constructs a BitmapContainer object.
         * @param bitmap The final bitmap (if it exists).
         * @param requestUrl The requested URL for this container.
         * @param cacheKey The cache key that identifies the requested URL for this container.
         */
        public ImageContainer(
                Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        /**
         * Returns the bitmap associated with the request URL if it has been loaded, null otherwise.
         */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Tracks one network request together with every container that is waiting for its result.
     */
    class BatchedImageRequest {
        /** The request being tracked */
        private final NetworkRequest<?> request;

        /** The result of the request being tracked by this item */
        private Bitmap responseBitmap;

        /** Error if one occurred for this response */
        private NetworkError error;

        /** List of all of the active ImageContainers that are interested in the request */
        private final LinkedList<ImageContainer> containers = new LinkedList<ImageContainer>();

        /**
         * Constructs a new BatchedImageRequest object
         * @param request The request being tracked
         * @param container The ImageContainer that initiated the request.
         */
        public BatchedImageRequest(NetworkRequest<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

        /**
         * Set the error for this response
         */
        public void setError(NetworkError error) {
            this.error = error;
        }

        /**
         * Get the error for this response
         */
        public NetworkError getError() {
            return error;
        }

        /**
         * Adds another ImageContainer to the list of those interested in the results of
         * the request.
         */
        public void addContainer(ImageContainer container) {
            containers.add(container);
        }
    }

    /**
     * Starts the runnable for batched delivery of responses if it is not already started.
     * @param cacheKey The cacheKey of the response being delivered.
     * @param request The BatchedImageRequest to be delivered.
     */
    private void batchResponse(String cacheKey, BatchedImageRequest request) {
        // A result that arrives for a key already waiting in the batch replaces the earlier one.
        batchedResponses.put(cacheKey, request);
        // If we don't already have a batch delivery runnable in flight, make a new one.
        // Note that this will be used to deliver responses to all callers in batchedResponses.
        if (batchRunnable == null) {
            // Only one delivery runnable exists at a time, and later results join the one already
            // posted. Setting it back to null at the end lets the next result schedule a new
            // batch.
            batchRunnable = new Runnable() {
                @Override
                public void run() {
                    for (BatchedImageRequest bir : batchedResponses.values()) {
                        for (ImageContainer container : bir.containers) {
                            // Skip containers without a listener.
                            if (container.listener == null) {
                                continue;
                            }
                            // On an error the container's bitmap stays null and only onError is
                            // called.
                            if (bir.getError() == null) {
                                container.bitmap = bir.responseBitmap;
                                container.listener.onResponse(container, false);
                            } else {
                                container.listener.onError(bir.getError());
                            }
                        }
                    }
                    batchedResponses.clear();
                    batchRunnable = null;
                }
            };
            // Post the runnable.
            mHandler.postDelayed(batchRunnable, batchWindowMs);
        }
    }

    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * Creates a cache key for use with the L1 cache.
     * @param url The URL of the request.
     * @param maxWidth The max-width of the output.
     * @param maxHeight The max-height of the output.
     * @param scaleType The scaleType of the imageView.
     */
    private static String getCacheKey(String url, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType) {
        // For example, "img.png" with a 100x50 limit and CENTER_INSIDE (ordinal 7) gives
        // "#W100#H50#S7img.png". The +12 only sets the initial buffer size.
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append("#S")
                .append(scaleType.ordinal()).append(url).toString();
    }
}
