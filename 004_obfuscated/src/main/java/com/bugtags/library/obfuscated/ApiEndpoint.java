package com.bugtags.library.obfuscated;

/**
 * The second value is the HTTP method given to requests (1, POST, for most endpoints; 0, GET, for
 * MEMBERS).
 */
public enum  ApiEndpoint {
    INIT("/stat/init", 1),
    MEMBERS("/members/", 0),
    PASSPORT("/passport/login", 1),
    ISSUES("/issues/", 1),
    FILE_UPLOAD("/files/upload", 1),
    FILE_SIGN("/files/sign", 1);


    private String url;
    private int method;
    private ApiEndpoint(String aUrl, int aMethod) {
        url = aUrl;
        method = aMethod;
    }

    public int getMethod() {
        return method;
    }
    public String getFullUrl() {
        return ApiServer.getBaseUrl() + url;
    }
    public String getUrl(){
        return url;
    }
    /**
     * Listener key such as "1:" plus the full URL; it follows the current base URL, so keys change
     * when the host prefix changes.
     */
    public String getKey() {
        return method + ":"
                + getFullUrl();
    }
}
