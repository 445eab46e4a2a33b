package com.bugtags.library.obfuscated;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns the network queue and its dispatcher threads; dispatch order follows Request's natural
 * ordering in the priority queue.
 */
public class RequestQueue {

    /** Used for generating monotonically-increasing sequence numbers for requests. */
    private AtomicInteger sequenceGenerator = new AtomicInteger();

    /**
     * The set of all requests currently being processed by this RequestQueue. A Request will be in this set
     * if it is waiting in any queue or currently being processed by any dispatcher.
     */
    private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();

    /** The queue of requests that are actually going out to the network. */
    private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<Request<?>>();

    /** The network interface for processing requests. */
    private final Network network;

    /** Response delivery mechanism. */
    private final ResponseDelivery delivery;

    /**
     * Sized in the constructor; slots stay null until start() fills them.
     */
    private NetworkDispatcher[] dispatchers;

    private List<RequestFinishedListener> finishedListeners = new ArrayList<RequestFinishedListener>();

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     *
     * @param network A Network interface for performing HTTP requests
     * @param threadPoolSize Number of network dispatcher threads to create
     * @param delivery A ResponseDelivery interface for posting responses and errors
     */
    public RequestQueue(Network network, int threadPoolSize, ResponseDelivery delivery) {
        this.network = network;
        // A negative size throws here; zero starts no dispatchers, so requests stay queued.
        this.dispatchers = new NetworkDispatcher[threadPoolSize];
        this.delivery = delivery;
    }

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     *
     * @param network A Network interface for performing HTTP requests
     * @param threadPoolSize Number of network dispatcher threads to create
     */
    public RequestQueue(Network network, int threadPoolSize) {
        // Delivery gets a handler bound to the main looper.
        this(network, threadPoolSize, new ResponseDelivery(new Handler(Looper.getMainLooper())));
    }

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     *
     * @param network A Network interface for performing HTTP requests
     */
    public RequestQueue(Network network) {
        // Defaults to four dispatcher threads.
        this(network, 4);
    }

    public void start() {
        // start() can be called again: old dispatchers are asked to quit before new ones replace
        // them in the array.
        stop();  // Make sure any currently running dispatchers are stopped.

        // Create network dispatchers (and corresponding threads) up to the pool size.
        for (int i = 0; i < dispatchers.length; i++) {
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(networkQueue, network, delivery);
            dispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * Stops network dispatchers.
     */
    public void stop() {
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null){
                // quit() does not wait for the thread to end.
                dispatchers[i].quit();
            }
        }
    }

    /**
     * Gets a sequence number.
     */
    public int getSequenceNumber() {
        // First value is 1; wraps to negative after Integer.MAX_VALUE calls.
        return sequenceGenerator.incrementAndGet();
    }

    /**
     * Adds a Request to the dispatch queue.
     * @param request The request to service
     * @return The passed-in request
     */
    public <T> Request<T> add(Request<T> request) {
        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.setRequestQueue(this);
        // Every access to currentRequests synchronizes on the set itself.
        synchronized (currentRequests) {
            currentRequests.add(request);
        }

        // Process requests in the order they are added.
        request.setSequence(getSequenceNumber());

        // Every request goes straight to the network queue.
        networkQueue.add(request);
        return request;
    }

    /**
     * Called when processing of the given request has finished.
     */
    <T> void finish(Request<T> request) {
        // Remove from the set of requests currently being processed.
        synchronized (currentRequests) {
            // A request never added, or already finished, is simply not found.
            currentRequests.remove(request);
        }

        // Listeners run on the caller's thread while holding the list's lock.
        synchronized (finishedListeners) {
            for (RequestFinishedListener<T> listener : finishedListeners) {
                listener.onRequestFinished(request);
            }
        }
    }

    /**
     * Callback interface for completed requests.
     */
    public interface RequestFinishedListener<T> {
        /** Called when a request has finished processing. */
        void onRequestFinished(Request<T> request);
    }

}
