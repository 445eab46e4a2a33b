/*
 * Keeps the latest user and members JSON in one lazily created shared instance, which
 * SessionInitializer fills from init, passport and members responses.
 */
package com.bugtags.library.obfuscated;

/**
 * @exclude
 */
public class UserCache {

    private static UserCache instance;

    private JsonWrapper userInfo;
    private JsonWrapper membersInfo;

    /**
     * Synchronized so that concurrent first calls create only one instance; the setters are not
     * synchronized.
     */
    public static synchronized UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    public void setUserInfo(JsonWrapper userInfo) {
        this.userInfo = userInfo;
    }

    public JsonWrapper getUserInfo() {
        return userInfo;
    }

    public void setMembersInfo(JsonWrapper membersInfo) {
        this.membersInfo = membersInfo;
    }

    public JsonWrapper getMembersInfo() {
        return membersInfo;
    }
}
