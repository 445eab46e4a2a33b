package com.bugtags.library.obfuscated;

public interface RetryPolicy2 {

    int getCurrentTimeout();

    /**
     * Receives the failure; any ApiException thrown propagates to the caller.
     */
    public void retry(ApiException error) throws ApiException;
}
