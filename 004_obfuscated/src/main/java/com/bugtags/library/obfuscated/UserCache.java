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

    private JsonObject userInfo;

    public void setUserInfo(JsonObject val){
        this.userInfo = val;
    }

    public JsonObject getUserInfo(){
        return userInfo;
    }

    private JsonObject membersInfo;

    public void setMembersInfo(JsonObject val) {
        this.membersInfo = val;
    }

    public JsonObject getMembersInfo() {
        return membersInfo;
    }
}
