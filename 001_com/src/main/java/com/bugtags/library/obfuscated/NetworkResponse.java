/*
 * Result of one request. Each private constructor sets one of result or error and leaves the other
 * null, so isSuccess is true even for success(null).
 */
package com.bugtags.library.obfuscated;

public class NetworkResponse<T> {

    public interface ResultCallback<T> { void onSuccess(T response); }

    public interface ErrorCallback { void onError(ApiException error);}

    public static <T> NetworkResponse<T> success(T result){
        return new NetworkResponse<T>(result);
    }

    public static <T> NetworkResponse<T> error(ApiException error){
        return new NetworkResponse<T>(error);
    }

    public final T result;

    public final ApiException error;

    /**
     * Unlike result and error, this can change after construction; it starts false.
     */
    public boolean intermediate = false;

    public boolean isSuccess(){
        return error == null;
    }

    private NetworkResponse(T result){
        this.result = result;
        this.error = null;
    }

    private NetworkResponse(ApiException error){
        this.result = null;
        this.error = error;
    }
}
