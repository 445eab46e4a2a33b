/*
 * Delivers request results on the thread of a given Android Handler. Each result or error is
 * wrapped in a runnable that, when run there, skips canceled requests, calls the request's success
 * or error callback, finishes it unless the response is intermediate, then runs an optional
 * follow-up.
 */
package com.bugtags.library.obfuscated;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * 请求响应回调
 */
public class ResponseDelivery{
    private final Executor executor;

    public ResponseDelivery(final Handler handler){
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public void postResponse(Request<?> request, NetworkResponse<?> response){
        postResponse(request, response, null);
    }

    public void postResponse(Request<?> request, NetworkResponse<?> response, Runnable runnable){
        // The request is marked delivered before queueing, so the flag is set even while the
        // posted runnable is still waiting.
        request.markDelivered();
        executor.execute(new ResponseDeliveryRunnable(request, response, runnable));
    }

    public void postError(Request<?> request, ApiException error) {
        // Errors become an error response so one runnable serves both paths; this path doesn't
        // mark the request delivered.
        NetworkResponse response = NetworkResponse.error(error);
        executor.execute(new ResponseDeliveryRunnable(request, response, null));
    }

    class ResponseDeliveryRunnable implements Runnable{
        private final Request request;
        private final NetworkResponse response;
        private final Runnable afterDelivery;

        public ResponseDeliveryRunnable(Request request, NetworkResponse response, Runnable afterDelivery){
            this.request = request;
            this.response = response;
            this.afterDelivery = afterDelivery;
        }

        @Override
        public void run() {
            if (request.isCanceled()) {
                request.finish("canceled-at-delivery");
                return;
            }

            if(response.isSuccess()){
                request.deliverResponse(response.result);
            }else {
                request.deliverError(response.error);
            }

            // Intermediate responses leave the request open for a later delivery.
            if (!response.intermediate) {
                request.finish("done");
            }

            if (afterDelivery != null) {
                afterDelivery.run();
            }
        }
    }
}
