/*
 * Supplies the current timeout; retry takes a failure and may throw an ApiException.
 */
package com.bugtags.library.obfuscated;

public interface RetryPolicyApi {

    int getCurrentTimeout();

    public void retry(ApiException error) throws ApiException;
}
