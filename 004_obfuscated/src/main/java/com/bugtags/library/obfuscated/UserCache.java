package com.bugtags.library.obfuscated;

/**
 * Cache for user info.
 */
public class UserCache {
    /**
     * Process-wide singleton; the setters are not synchronized.
     */
    private static UserCache instance;

    public static synchronized UserCache getInstance(){
        if(instance == null){
            instance = new UserCache();
        }
        return instance;
    }

    private JsonWrapper userInfo;

    public void setUserInfo(JsonWrapper val){
        this.userInfo = val;
    }

    public JsonWrapper getUserInfo(){
        return userInfo;
    }

    private JsonWrapper membersInfo;

    public void setMembersInfo(JsonWrapper val) {
        this.membersInfo = val;
    }

    public JsonWrapper getMembersInfo() {
        return membersInfo;
    }
}
