package com.bugtags.library.obfuscated;

/**
 * The second value is the auth flag given to requests (1 for most endpoints, 0 for MEMBERS).
 */
public enum  ApiEndpoint {
    INIT("/stat/init", 1),
    MEMBERS("/members/", 0),
    PASSPORT("/passport/login", 1),
    ISSUES("/issues/", 1),
    FILE_UPLOAD("/files/upload", 1),
    FILE_SIGN("/files/sign", 1);


    private String url;
    private int authRequired;
    private ApiEndpoint(String aUrl, int auth) {
        url = aUrl;
        authRequired = auth;
    }

    public int getAuthRequired() {
        return authRequired;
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
        return authRequired + ":"
                + getFullUrl();
    }
}
