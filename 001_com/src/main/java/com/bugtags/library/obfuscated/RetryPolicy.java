/*
 * Holds one request's timeout and retry count, growing the timeout on each retry and rethrowing
 * once retries run out.
 */
package com.bugtags.library.obfuscated;

public class RetryPolicy implements RetryPolicyApi{
    private int timeoutMs;
    private int retryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public RetryPolicy(){
        // Defaults are a 2500 ms timeout, no retries and multiplier 1.
        this(2500, 0, 1f);
    }

    public RetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier){
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public void retry(ApiException error) throws ApiException {
        retryCount++;
        // With multiplier 1, 2500 becomes 5000; with maxRetries 0 the first call makes retryCount
        // 1 and throws at once.
        timeoutMs += (timeoutMs * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    protected boolean hasAttemptRemaining() {
        return retryCount <= maxRetries;
    }
}
