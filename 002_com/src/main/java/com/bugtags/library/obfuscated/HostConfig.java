package com.bugtags.library.obfuscated;

/**
 * @exclude
 */
public class HostConfig {

    private String host;
    /**
     * Stored only; nothing shown reads it.
     */
    private String mName;

    public HostConfig(String host, String name) {
        this.host = host;
        this.mName = name;
    }

    public String getHost() {
        return host;
    }

}
