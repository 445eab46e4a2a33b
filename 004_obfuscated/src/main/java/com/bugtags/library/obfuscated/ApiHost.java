package com.bugtags.library.obfuscated;

/**
 * API host and the base URL built from it.
 */
public class ApiHost {

    private String scheme;
    private String prefix;
    private String host;
    private String path;
    private String name;

    public ApiHost(String h, String n) {
        scheme = "https";
        prefix = "";
        path = "/api";
        reset(h, n);
    }

    public void setPrefix(String in) {
        prefix = in;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    public void reset(String h, String n) {
        host = h;
        name = n;
    }

    /**
     * The scheme and host without the API path, for example "https://host".
     */
    public String getHost() {
        return String.format("%s://%s%s", scheme, prefix, host);
    }

    public String buildUrl() {
        return String.format("%s://%s%s%s", scheme, prefix, host, path);
    }
}
