package com.bugtags.library.obfuscated;

/**
 * @exclude
 */
public enum ApiEndpoint {

    /**
     * The second value is the API version. It is prefixed to the identifier that ImageLoader
     * subscriptions key on.
     */
    INIT("/stat/init", 1),
    MEMBERS("/members/", 0),
    PASSPORT("/passport/login", 1),
    ISSUES("/issues/", 1),
    FILE_UPLOAD("/files/upload", 1),;

    private String url;
    private int version;

    ApiEndpoint(String suffix, int version) {
        this.url = suffix;
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Depends on GlobalConfig.init having replaced {HOST}; before that the URL still holds the
     * template.
     */
    public String getFullUrl() {
        return GlobalConfig.getApiUrl() + url;
    }

    public String getIdentifier() {
        return this.getVersion() + ":" + this.getFullUrl();
    }
}
