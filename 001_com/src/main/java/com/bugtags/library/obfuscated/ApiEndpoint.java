package com.bugtags.library.obfuscated;

/**
 * Each path is paired with a flag, which is passed as MultipartRequest's first argument.
 */
public enum ApiEndpoint {
    INIT("/stat/init", 1),
    MEMBERS("/members/", 0),
    PASSPORT("/passport/login", 1),
    ISSUES("/issues/", 1),
    FILE_UPLOAD("/files/upload", 1),
    FILE_SIGN("/files/sign", 1);

    private String url;
    private int flag;

    ApiEndpoint(String url, int flag) {
        this.url = url;
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public String getFullUrl() {
        // Uses the current server URL, which is null until ServerConfig.setEnvironment has run.
        return ServerConfig.getServerUrl() + url;
    }

    public String getUrl() {
        return url;
    }

    public String getIdentifier() {
        // Joins flag and full URL, for example "1:" followed by the init URL.
        return flag + ":" + getFullUrl();
    }
}
