/*
 * Worker thread that keeps taking the next Request from a queue it shares with other dispatchers.
 * It runs each one through Network and hands the parsed response or an ApiException to
 * ResponseDelivery. quit sets a volatile flag and then interrupts the thread, and the loop exits
 * only when an interrupted take finds that flag set.
 */
package com.bugtags.library.obfuscated;

import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.BlockingQueue;

public class NetworkDispatcher extends  Thread{

    private final BlockingQueue<Request<?>> queue;

    private final Network network;

    private final ResponseDelivery delivery;

    private volatile boolean quitting = false;

    public NetworkDispatcher(BlockingQueue<Request<?>> queue, Network network, ResponseDelivery delivery){
        this.queue = queue;
        this.network = network;
        this.delivery = delivery;
    }

    public void quit(){
        quitting = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true){
            // Read before the blocking take, so the time stamped on an error includes the wait in
            // the queue.
            long startTimeMs = SystemClock.elapsedRealtime();
            Request<?> request;
            try{
                request = queue.take();
            } catch (InterruptedException e){
                // An interrupt without quit is ignored and the loop waits again.
                if(quitting) return;
                continue;
            }

            try{
                if (request.isCanceled()) {
                    request.addMarker("network-discard-cancelled");
                    continue;
                }

                RawNetworkResponse networkResponse = network.performRequest(request);
                // A not-modified reply that the request accepts is dropped here without any
                // delivery.
                if (networkResponse.notModified && request.allowsNotModified()) {
                    request.addMarker("not-modified");
                    continue;
                }

                NetworkResponse<?> response = request.parseNetworkResponse(networkResponse);
                request.markDelivered();
                delivery.postResponse(request, response);
            } catch (ApiException error){
                error.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                deliverError(request, error);
            } catch (Exception e){
                Log.v("NetworkDispatcher", "Unhandled exception :" + e.toString());
                // Unexpected exceptions are wrapped and posted directly, skipping the request's
                // parseNetworkError step.
                ApiException error = new ApiException(e);
                error.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                delivery.postError(request, error);
            }
        }
    }

    private void deliverError(Request<?> request, ApiException error){
        error = request.parseNetworkError(error);
        delivery.postError(request, error);
    }

}
